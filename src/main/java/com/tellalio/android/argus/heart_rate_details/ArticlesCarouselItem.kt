/*
 * Holds one carousel card: the image reference given to the image loader, and its caption.
 */
package com.tellalio.android.argus.heart_rate_details

data class ArticlesCarouselItem(val image: String, val text: String)
