/*
 * Models an operation's outcome as one of three states: Success carrying data, Failure carrying an
 * exception, or the Loading singleton. Text forms are built with newBuilder, and succeeded() tells
 * whether a usable value arrived.
 */
package app.result

import app.util.misc.newBuilder

sealed class Result<out R> {
   override fun toString(): String {
      // The when needs no else branch because the class is sealed and every subtype is listed
      // here.
      return when (this) {
         is Success<*> -> newBuilder("Success[data=").append(data).append(']').toString()
         is Failure -> newBuilder("Error[exception=").append(exception).append(']').toString()
         Loading -> "Loading"
      }
   }

   data class Failure(val exception: Exception) : Result<Nothing>() {
      override fun toString(): String {
         return newBuilder("Error(exception=").append(exception).append(')').toString()
      }
   }

   data class Success<T>(val data: T) : Result<T>()

   object Loading : Result<Nothing>()
}

fun Result<*>.succeeded(): Boolean {
   // A Success holding null counts as not succeeded, so Success(null).succeeded() is false, and so
   // are Failure and Loading.
   return this is Result.Success<*> && this.data != null
}
