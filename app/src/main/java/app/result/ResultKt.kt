package app.result

/**
 * A Success that holds null does not count as succeeded.
 */
fun Result<*>.succeeded(): Boolean {
   return this is Result.Success<*> && this.data != null
}
