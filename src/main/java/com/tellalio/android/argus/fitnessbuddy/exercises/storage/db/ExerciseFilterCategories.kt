/*
 * Holds the string keys that tag each ExerciseFilter with its category.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

class ExerciseFilterCategories {

	companion object {

		const val categorySearch = "SEARCH"

		const val categoryBodyPart = "BODY PART"

		const val categoryMuscle = "MUSCLE"

		const val categoryEquipment = "EQUIPMENT"

		const val categoryDifficulty = "DIFFICULTY"

		/**
		 * Lists only body part, equipment and difficulty; search and muscle are left out.
		 */
		val categories = listOf(
				categoryBodyPart,
				categoryEquipment,
				categoryDifficulty
		)
	}
}
