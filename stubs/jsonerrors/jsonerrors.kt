// Stand-in for the JSON library's I/O error: Gson's own.
package jsonerrors

typealias JsonIoError = com.google.gson.JsonIOException
