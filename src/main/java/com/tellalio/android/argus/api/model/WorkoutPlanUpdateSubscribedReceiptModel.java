/*
 * Carries a subscription receipt returned by the API: ids, status and type, plus start, end and
 * created timestamps held as nullable Long values. Instances come either from Jackson through the
 * annotated constructor or from a Parcel through CREATOR. Both routes derive the active flag from
 * the status. writeToParcel and the Parcel constructor walk the nine fields in one fixed order, so
 * any field that is added or moved must be changed in both places together.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanUpdateSubscribedReceiptModel
        extends AbstractAPIObject
{
    // region member variables
    @JsonProperty( "id" )
    private String mId;

    @JsonProperty( "startDate" )
    private Long mStartDate;

    @JsonProperty( "status" )
    private String mStatus;

    @JsonProperty( "created" )
    private Long mCreated;

    @JsonProperty( "userId" )
    private String mUserId;

    @JsonProperty( "endDate" )
    private Long mEndDate;

    @JsonProperty( "type" )
    private String mType;

    @JsonProperty( "clientId" )
    private String mClientId;

    @JsonProperty( "productId" )
    private String mProductId;

    /**
     * This flag is derived only from mStatus and is never serialized or parcelled. Neither field
     * has a setter, so the flag stays fixed for the life of the object.
     */
    @JsonIgnore
    private boolean isActive;
    // endregion member variables

    // region helper methods
    @JsonCreator
    public WorkoutPlanUpdateSubscribedReceiptModel( @JsonProperty( "id" ) String id,
                                                    @JsonProperty( "startDate" ) Long startDate,
                                                    @JsonProperty( "status" ) String status,
                                                    @JsonProperty( "created" ) Long created,
                                                    @JsonProperty( "userId" ) String userId,
                                                    @JsonProperty( "endDate" ) Long endDate,
                                                    @JsonProperty( "type" ) String type,
                                                    @JsonProperty( "clientId" ) String clientId,
                                                    @JsonProperty( "productId" ) String productId )
    {
        mId = id;
        // The timestamps are boxed Longs, so a value missing from the JSON stays null instead of
        // turning into 0.
        mStartDate = startDate;
        mStatus = status;
        mCreated = created;
        mUserId = userId;
        mEndDate = endDate;
        mType = type;
        mClientId = clientId;
        mProductId = productId;

        // Case is ignored, so "Active" matches, and a null status yields false. For example, a
        // status of "canceled" makes isActive() return false.
        isActive = "active".equalsIgnoreCase( mStatus );
    }

    protected WorkoutPlanUpdateSubscribedReceiptModel( Parcel source )
    {
        // The reads mirror writeToParcel field by field: id, startDate, status, created, userId,
        // endDate, type, clientId, productId. Reading any one of them out of turn would assign a
        // wrong value and misalign every later read.
        mId = ParcelHelper.readNullableString( source );

        mStartDate = ParcelHelper.readNullableLong( source );

        mStatus = ParcelHelper.readNullableString( source );

        mCreated = ParcelHelper.readNullableLong( source );

        mUserId = ParcelHelper.readNullableString( source );

        mEndDate = ParcelHelper.readNullableLong( source );

        mType = ParcelHelper.readNullableString( source );

        mClientId = ParcelHelper.readNullableString( source );

        mProductId = ParcelHelper.readNullableString( source );

        // The flag is recomputed from the parcelled status because the flag itself is not written
        // to the parcel.
        isActive = "active".equalsIgnoreCase( mStatus );
    }

    @JsonProperty("status")
    public String getStatus()
    {
        return mStatus;
    }

    /**
     * JsonIgnore keeps the derived flag out of the serialized output, so it does not appear as an
     * extra property.
     */
    @JsonIgnore
    public boolean isActive()
    {
        return isActive;
    }

    @JsonProperty( "id" )
    public String getId()
    {
        return mId;
    }

    @JsonProperty( "startDate" )
    public Long getStartDate()
    {
        return mStartDate;
    }

    @JsonProperty( "endDate" )
    public Long getEndDate()
    {
        return mEndDate;
    }

    @JsonProperty( "created" )
    public Long getCreated()
    {
        return mCreated;
    }

    @JsonProperty( "userId" )
    public String getUserId()
    {
        return mUserId;
    }

    @JsonProperty( "type" )
    public String getType()
    {
        return mType;
    }

    @JsonProperty( "clientId" )
    public String getClientId()
    {
        return mClientId;
    }

    @JsonProperty( "productId" )
    public String getProductId()
    {
        return mProductId;
    }

    public static final Parcelable.Creator< WorkoutPlanUpdateSubscribedReceiptModel > CREATOR = new Parcelable.Creator< WorkoutPlanUpdateSubscribedReceiptModel >()
    {
        @Override
        public WorkoutPlanUpdateSubscribedReceiptModel createFromParcel( Parcel source )
        {
            return new WorkoutPlanUpdateSubscribedReceiptModel( source );
        }

        @Override
        public WorkoutPlanUpdateSubscribedReceiptModel[] newArray( int size )
        {
            return new WorkoutPlanUpdateSubscribedReceiptModel[ size ];
        }
    };

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The write order must match the Parcel constructor exactly. The nullable writers are used
        // for every field because the JSON constructor can leave any of them null.
        ParcelHelper.writeNullable( dest, mId );

        ParcelHelper.writeNullable( dest, mStartDate );

        ParcelHelper.writeNullable( dest, mStatus );

        ParcelHelper.writeNullable( dest, mCreated );

        ParcelHelper.writeNullable( dest, mUserId );

        ParcelHelper.writeNullable( dest, mEndDate );

        ParcelHelper.writeNullable( dest, mType );

        ParcelHelper.writeNullable( dest, mClientId );

        ParcelHelper.writeNullable( dest, mProductId );
    }
    // endregion helper methods
}
