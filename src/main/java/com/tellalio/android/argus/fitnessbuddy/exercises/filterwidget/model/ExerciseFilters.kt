package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories

/**
 * The filter values offered per category. They are the values stored in the exercise catalogue
 * (body part, equipment, difficulty and muscle columns).
 */
object ExerciseFilters {

    val bodyParts = listOf("Chest", "Back", "Shoulders", "Arms", "Legs", "Core")

    val equipment = listOf("Body Only", "Barbell", "Dumbbell", "Cable", "Machine", "Kettlebells", "Bands")

    val difficulties = listOf("Beginner", "Intermediate", "Expert")

    val muscles = listOf("Chest", "Shoulders", "Biceps", "Triceps", "Forearms", "Abdominals", "Lats",
        "Middle Back", "Lower Back", "Traps", "Glutes", "Quadriceps", "Hamstrings", "Calves")

    fun asMap(): Map<String, List<String>> = linkedMapOf(
        ExerciseFilterCategories.categoryBodyPart to bodyParts,
        ExerciseFilterCategories.categoryEquipment to equipment,
        ExerciseFilterCategories.categoryDifficulty to difficulties,
        ExerciseFilterCategories.categoryMuscle to muscles
    )
}
