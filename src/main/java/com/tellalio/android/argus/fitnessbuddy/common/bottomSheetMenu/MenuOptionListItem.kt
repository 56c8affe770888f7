/*
 * Holds one menu option's title, image resource id and action code, and is Parcelable so that
 * lists of options can travel in fragment arguments.
 */
package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

import android.os.Parcel
import android.os.Parcelable

class MenuOptionListItem(val title: String, val img: Int, val action: Int) : Parcelable {
        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mismatches the fields.
         */
        constructor(parcel: Parcel) : this(
           parcel.readString()!!,
           parcel.readInt(),
           parcel.readInt()
       ) {
       }

       override fun writeToParcel(parcel: Parcel, flags: Int) {
           parcel.writeString(title)
           parcel.writeInt(img)
           parcel.writeInt(action)
       }

       override fun describeContents(): Int {
           return 0
       }

       /**
        * Named CREATOR because Android looks up that static field to rebuild instances and arrays
        * from a parcel.
        */
       companion object CREATOR : Parcelable.Creator<MenuOptionListItem> {
           override fun createFromParcel(parcel: Parcel): MenuOptionListItem {
               return MenuOptionListItem(parcel)
           }

           override fun newArray(size: Int): Array<MenuOptionListItem?> {
               return arrayOfNulls(size)
           }
       }
  }
