/*
 * Holds a workout plan subscription that is either decoded from JSON by Jackson or rebuilt from an
 * Android Parcel, and exposes its asset list and status. Both constructors derive the active flag
 * from the status text, so the flag is never read from JSON or from the parcel. writeToParcel and
 * the Parcel constructor must keep the same field order: assets first, then status.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class WorkoutPlanSubscription extends AbstractAPIObject
{
    // region member variables
    @JsonProperty( "assets" )
    @JsonDeserialize( as = ArrayList.class, contentAs = SubscriptionAssets.class )
    private List< SubscriptionAssets > mAssets;

    @JsonProperty( "status" )
    private String mStatus;

    @JsonIgnore
    private boolean isActive;
    // endregion member variables

    // region helper methods
    @JsonCreator
    public WorkoutPlanSubscription( @JsonProperty( "assets" ) @JsonDeserialize( as = ArrayList.class, contentAs = SubscriptionAssets.class ) List< SubscriptionAssets > assets,
                                    @JsonProperty( "status" ) String status )
    {
        // The unmodifiable view stops callers of getAssets from changing the list through it. A
        // missing assets property stays null rather than becoming an empty list, so callers must
        // check for null.
        mAssets = assets != null ? Collections.unmodifiableList( assets ) : null;
        mStatus = status;

        // Matching ignores case, so "ACTIVE" and "Active" both count as active. A null status
        // gives false, because equalsIgnoreCase returns false for a null argument.
        isActive = "active".equalsIgnoreCase( mStatus );
    }

    protected WorkoutPlanSubscription( Parcel source )
    {
        final List< SubscriptionAssets > assets = ParcelHelper.readParcelableList( source, SubscriptionAssets.class.getClassLoader() );
        // The list read back from the parcel is wrapped the same way as in the JSON constructor,
        // so both creation paths hand out the same kind of list.
        mAssets = assets != null ? Collections.unmodifiableList( assets ) : null;

        mStatus = ParcelHelper.readNullableString( source );

        // The flag is recomputed here rather than read back, because writeToParcel never writes
        // it.
        isActive = "active".equalsIgnoreCase( mStatus );
    }

    @JsonProperty( "status" )
    public String getStatus()
    {
        return mStatus;
    }

    @JsonIgnore
    public boolean isActive()
    {
        return isActive;
    }

    @JsonProperty( "assets" )
    public List< SubscriptionAssets > getAssets()
    {
        return mAssets;
    }

    public static final Parcelable.Creator< WorkoutPlanSubscription > CREATOR = new Parcelable.Creator< WorkoutPlanSubscription >()
    {
        @Override
        public WorkoutPlanSubscription createFromParcel( Parcel source )
        {
            return new WorkoutPlanSubscription( source );
        }

        @Override
        public WorkoutPlanSubscription[] newArray( int size )
        {
            return new WorkoutPlanSubscription[ size ];
        }
    };

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Assets are written before status, and the Parcel constructor reads them in that same
        // order. Changing one side without the other would misread the parcel.
        ParcelHelper.writeParcelableList( dest, mAssets, flags );

        ParcelHelper.writeNullable( dest, mStatus );
    }
    // endregion helper methods
}
