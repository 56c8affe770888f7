package com.tellalio.android.argus.foodDetection

/**
 * The result a food detection service parses from its camera screen.
 */
interface FoodDetectionResult
