package app.result

import app.util.misc.newBuilder

sealed class Result<out R> {
   override fun toString(): String {
      val text: String
      when (this) {
         is Result.Success<*> -> {
            val builder: StringBuilder = newBuilder("Success[data=")
            builder.append(this.data)
            builder.append(']')
            text = builder.toString()
         }
         is Result.Failure -> {
            val builder: StringBuilder = newBuilder("Error[exception=")
            builder.append(this.exception)
            builder.append(']')
            text = builder.toString()
         }
         // Loading is an object, so it is matched by identity rather than by type.
         Result.Loading -> {
            text = "Loading"
         }
      }

      return text
   }

   /**
    * Failure prints with parentheses, unlike the bracketed form built in Result.toString.
    */
   data class Failure(val exception: Exception) : Result<Nothing>() {
      override fun toString(): String {
         return newBuilder("Error(exception=").append(exception).append(')').toString()
      }
   }

   data class Success<T>(val data: T) : Result<T>()

   object Loading : Result<Nothing>()
}
