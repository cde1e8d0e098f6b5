package com.norneno.data.dto.vacancies

import com.google.gson.annotations.SerializedName

// A vacancy of the shop: the list shows its preview, the details all its fields
class Vacancy(
    val id: String,
    val name: String?,
    val description: String?,
    val cause: String?,
    val count: Int?,
    val requirements: String?,
    val duties: String?,
    val conditions: String?,
    val salary: String?,
    @SerializedName("image_preview") val imagePreview: String?,
    @SerializedName("image_full") val imageFull: String?
)
