/*
 * Holds a quote linked by lessonId, with English and Twi text and details, all defaulting to
 * empty.
 */
package com.quanotix.csfapp.model

data class Quotations(
    val lessonId: String = "",
    val englishQuote: String = "",
    val twiQuote: String = "",
    val quotation: String = "",
    val englishDetails: String = "",
    val twiDetails: String = "",
)
