package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Join row linking an exercise to one of its category entries (columns category_value and exercise_id).
 */
@Table(database = Storage::class)
class Category_Exercise : BaseModel() {
    @PrimaryKey(autoincrement = true)
    var _id: Long = 0

    lateinit var category: Category

    lateinit var exercise: Exercise
}
