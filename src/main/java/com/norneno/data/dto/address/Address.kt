package com.norneno.data.dto.address

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import ru.NorneNo.KemerovoHoshiboshi.R

// A client's saved delivery address: the values of the regional settings' address fields by name; the server names it
@Parcelize
data class Address(
    val id: Int? = null,
    val name: String? = null,
    val type: AddressType? = null,
    val fields: Map<String, String> = emptyMap()
) : Parcelable

enum class AddressType(@DrawableRes val iconRes: Int) {
    @SerializedName("home") HOME(R.drawable.ic_address_home),
    @SerializedName("work") WORK(R.drawable.ic_address_work)
}
