package com.valdanor.tormero.college.network

/**
 * Body of the college catalog query; it has no fields, so every call asks for the whole catalog tree.
 */
class CollegeCatalogReq
