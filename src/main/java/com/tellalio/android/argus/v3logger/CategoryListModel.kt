package com.tellalio.android.argus.v3logger

abstract class CategoryListModel(
        override var socialModel: SocialModel = SocialModel(),
        override val shouldBeDisplayed: Boolean
) : CategoryModel(
        socialModel = socialModel,
        category = LogCategoryImpl.MEDICINE
) {

    /**
     * Membership uses CategoryModel.equals, so each set holds at most one model per class and id.
     */
    val itemsToAdd: HashSet<CategoryModel> = HashSet()
    val itemsToUpdate: HashSet<CategoryModel> = HashSet()
    val itemsToRemove: HashSet<CategoryModel> = HashSet()

    fun addModelListToAdd(models: Collection<CategoryModel>) {
        for (model in models) {
            addModelToAdd(model)
        }
    }

    /**
     * A model is kept in at most one of the three sets. Adding it drops any pending update or
     * removal.
     */
    fun addModelToAdd(model: CategoryModel) {
        itemsToAdd.add(model)
        itemsToUpdate.remove(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToUpdate(models: Collection<CategoryModel>) {
        for (model in models) {
            addModelToUpdate(model)
        }
    }

    fun addModelToUpdate(model: CategoryModel) {
        // A model still pending addition stays in the add set instead of moving to the update set
        if (!itemsToAdd.contains(model)) {
            itemsToUpdate.apply {
                remove(model)// models are equal by id, so re-insert to keep the latest instance
                add(model)
            }
        } else itemsToAdd.apply {
            remove(model)// models are equal by id, so re-insert to keep the latest instance
            add(model)

        }
        itemsToRemove.remove(model)
    }

    fun addModelListToRemove(models: Collection<CategoryModel>) {
        for (model in models) {
            addModelToRemove(model)
        }
    }

    /**
     * A model still pending addition is dropped from the add set but is still recorded for
     * removal.
     */
    fun addModelToRemove(model: CategoryModel) {
        itemsToRemove.add(model)
        itemsToUpdate.remove(model)
        itemsToAdd.remove(model)
    }
}
