package com.norneno.domain.params

// A page of a list: count items after the one with lastId (the first page without it)
class PageRequest(val lastId: Int?, val count: Int)
