/*
 * Sends form-encoded POST requests to a remote API and turns each outcome into a feed object
 * passed to a `complete` callback. Each of the seven methods picks one of two base URLs from
 * `pais` and builds a form body that starts with `usuario` and `clave`. It then enqueues the
 * request on a new OkHttpClient, so it returns before the server answers. A 2xx body is parsed
 * with Gson. An HTTP error status, an IOException, unparseable JSON, or an exception while
 * enqueuing each yields a feed with `error` "true", empty lists and a message that falls back to
 * "Error desconocido". The three `get` methods also save the raw body in a private
 * SharedPreferences file, and `getUserInfoAll` saves the credentials and `pais` there too.
 */
package com.gardevo.www.hmcheckpoint.Service

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.gardevo.www.hmcheckpoint.Entities.CategoriaFeed
import com.gardevo.www.hmcheckpoint.Entities.TipoUbicacionFeed
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Holds no fields. Every call builds its own client, request and callback, so concurrent calls
 * share nothing here except the SharedPreferences file.
 */
object VisitaPreviaService {

    /**
     * Posts the credentials to the getCategorias endpoint. On a parsed 2xx response it saves the
     * raw JSON under "categorias" and delivers the CategoriaFeed. Otherwise it delivers an error
     * feed with an empty `categorias` list.
     */
    fun getCategorias(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        complete: (CategoriaFeed) -> Unit
    ) {
        // Appends the endpoint name to a base chosen by an exact, case-sensitive match. "EC"
        // selects the first base; "PE", "ec" or any other value selects the second.
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}getCategorias"

        // The same preferences file name is used by all three methods that cache data. Between
        // them they write the keys "categorias", "tipo_ubicacion", "usuario", "clave", "country"
        // and "UsuarioFeed".
        val sharedPreferences =
            context.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        var editor = sharedPreferences!!.edit()

        // FormBody form-encodes names and values, so reserved characters in the credentials are
        // escaped on the wire. For example, a `clave` of "a&b" is sent as "a%26b".
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        // Only client creation and `enqueue` sit inside this try. An exception here calls
        // `complete` synchronously on the caller's thread, while the callback paths call it later
        // on an OkHttp dispatcher thread. Code inside `complete` must not assume either thread,
        // for example before touching views.
        try {
            // A fresh client per call means default timeouts and a separate connection pool and
            // dispatcher each time. Nothing is reused between requests.
            val client = OkHttpClient()
            // `enqueue` returns at once. OkHttp later calls exactly one of the two callbacks, and
            // `onResponse` may pass control to `onFailure` itself. Each finished request therefore
            // reaches `complete` once.
            client.newCall(request).enqueue(object : Callback {
                // OkHttp calls this for any HTTP status, including 4xx and 5xx, so success has to
                // be checked explicitly below.
                override fun onResponse(call: Call?, response: Response?) {
                    // Reads the whole body into memory as a String and closes it. It is read
                    // before the status check, so the body is consumed in both branches.
                    val text = response?.body()?.string()
                    // True only for codes 200–299. A 200 goes on to Gson parsing, while a 404 or
                    // 500 takes the else branch.
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, CategoriaFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        // `response` now names the parsed feed, shadowing the HTTP response. The
                        // body is cached only after Gson accepted it, so malformed JSON never
                        // replaces the previously cached copy.
                        editor = sharedPreferences.edit()
                        editor.putString("categorias", text)
                        // `apply` updates the in-memory preferences at once and writes to disk in
                        // the background. Readers in this process see the new value before
                        // `complete` runs.
                        editor.apply()
                        // The parsed feed is delivered as the server sent it, including its own
                        // `error` and `mensaje` fields. An error the server reports inside a 2xx
                        // body is not rewritten here.
                        return complete(response)
                    } else {
                        // `message()` is the HTTP reason phrase, for example "Not Found" for a
                        // 404. HTTP/2 responses carry none, which is why the empty case falls back
                        // to a fixed text.
                        val mensaje = response.message()
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        // `error` is the string "true", not a Boolean. Callers must compare
                        // strings, and the empty list lets them iterate without null checks.
                        return complete(
                            CategoriaFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                categorias = mutableListOf()
                            )
                        )
                    }
                }

                // OkHttp calls this for connection failures, timeouts and cancellation.
                // `onResponse` also calls it directly when JSON parsing throws. In that case the
                // IOException wraps the Gson exception, so its message is the cause's `toString`,
                // beginning with the exception class name.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    // `isNullOrEmpty` sends both a null message and "" to the fixed fallback text.
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        CategoriaFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            categorias = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Logs at info level under the tag "resp" before delivering the same error shape the
            // callbacks use.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                CategoriaFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    categorias = mutableListOf()
                )
            )
        }
    }

    /**
     * Same flow as `getCategorias` against the getTipoUbicacion endpoint. A parsed body is cached
     * under "tipo_ubicacion", and the error feed carries an empty `tipos` list.
     */
    fun getTipoUbicacion(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        complete: (TipoUbicacionFeed) -> Unit
    ) {
        // "EC" selects the first base and every other value the second. The endpoint name is
        // appended directly after the trailing slash of the base.
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}getTipoUbicacion"

        val sharedPreferences =
            context.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        var editor = sharedPreferences!!.edit()

        // Only the credentials are sent. The endpoint needs no other parameters in the shown code.
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                // Runs on an OkHttp thread. Every branch below ends in a `return complete(...)` or
                // in `onFailure`, which also calls `complete`.
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    // Codes 200–299 go on to parsing. Any other status becomes an error feed built
                    // from the reason phrase.
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, TipoUbicacionFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        // Saved only after Gson parsed the body, so the cached "tipo_ubicacion"
                        // value always held parseable JSON when it was written.
                        editor = sharedPreferences.edit()
                        editor.putString("tipo_ubicacion", text)
                        editor.apply()
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // An empty reason phrase, such as on HTTP/2, is replaced by the fixed
                        // fallback text.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        // Uses the same error convention as the other methods: the string "true",
                        // the message, and an empty `tipos` list.
                        return complete(
                            TipoUbicacionFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                tipos = mutableListOf()
                            )
                        )
                    }
                }

                // Reached on network failure, timeout, cancellation, or from `onResponse` for
                // unparseable JSON. The message of a wrapped parse error starts with the Gson
                // exception class name.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        TipoUbicacionFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            tipos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Covers exceptions from creating the client or enqueuing. `complete` then runs
            // synchronously on the caller's thread.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                TipoUbicacionFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    tipos = mutableListOf()
                )
            )
        }
    }

    /**
     * Posts the credentials to the Login endpoint and delivers a VisitasFeed. Only after a 2xx
     * response parses does it store `usuario`, `clave`, `pais` and the raw body in preferences. A
     * failed or unparseable login leaves any previously stored values untouched.
     */
    fun getUserInfoAll(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        complete: (VisitasFeed) -> Unit
    ) {
        // The endpoint here is "Login", chosen under the same "EC"-or-other rule as the other
        // methods.
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}Login"

        val sharedPreferences =
            context.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        var editor = sharedPreferences!!.edit()

        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                // Same branching as the other methods. Only the success path writes preferences,
                // and it writes four keys instead of one.
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        // All four keys go into one editor and one `apply`, so the credentials,
                        // country and feed are updated together in memory.
                        editor = sharedPreferences.edit()
                        editor.putString("usuario", usuario)
                        editor.putString("clave", clave)
                        // Stores `pais` exactly as passed, for example "EC", under the key
                        // "country".
                        editor?.putString("country", pais)
                        // The raw body goes under "UsuarioFeed". Code reading it back gets the
                        // same JSON that produced the VisitasFeed delivered below.
                        editor.putString("UsuarioFeed", text)
                        editor.apply()
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // The reason phrase, or "Error desconocido" when it is empty.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        // VisitasFeed error shape: the string "true", the message, all five lists
                        // empty, and `promesas` as the string "0" rather than a number.
                        return complete(
                            VisitasFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                visitas = mutableListOf(),
                                resumen = mutableListOf(),
                                promedio = mutableListOf(),
                                clientes = mutableListOf(),
                                promesas = "0",
                                motivos = mutableListOf()
                            )
                        )
                    }
                }

                // Also reached from `onResponse` when Gson throws. The wrapped message then begins
                // with the Gson exception class name.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        VisitasFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            visitas = mutableListOf(),
                            resumen = mutableListOf(),
                            promedio = mutableListOf(),
                            clientes = mutableListOf(),
                            promesas = "0",
                            motivos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Exception while creating the client or enqueuing. `complete` runs synchronously on
            // the calling thread with the VisitasFeed error shape.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                VisitasFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    visitas = mutableListOf(),
                    resumen = mutableListOf(),
                    promedio = mutableListOf(),
                    clientes = mutableListOf(),
                    promesas = "0",
                    motivos = mutableListOf()
                )
            )
        }
    }

    /**
     * Posts the fields for a new client to the nuevoCliente endpoint and delivers the parsed
     * VisitasFeed. Unlike the `get` methods, it writes nothing to preferences on success.
     */
    fun ingresarCliente(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        nombre: String,
        categoria: Int,
        subcategoria: Int,
        identificacion: String,
        identificacion_fiscal: String,
        codigo_interno: String,
        complete: (VisitasFeed) -> Unit
    ) {
        // The endpoint name "nuevoCliente" is appended to the base chosen from `pais`.
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}nuevoCliente"

        // `categoria` and `subcategoria` are Ints sent as decimal text; for example, 3 becomes
        // "3". The String fields are sent unchanged apart from form encoding.
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .add("nombre", nombre)
            .add("categoria", categoria.toString())
            .add("subcategoria", subcategoria.toString())
            .add("identificacion", identificacion)
            .add("identificacion_fiscal", identificacion_fiscal)
            .add("codigo_interno", codigo_interno)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                // Same three outcomes as the other methods: a parsed 2xx feed, an error feed built
                // from the reason phrase, or `onFailure` for unparseable JSON.
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        // Delivered as parsed, so any server-side error inside a 2xx body reaches
                        // the caller through the feed's own fields.
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // Falls back to "Error desconocido" when the reason phrase is empty.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        return complete(
                            VisitasFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                visitas = mutableListOf(),
                                resumen = mutableListOf(),
                                promedio = mutableListOf(),
                                clientes = mutableListOf(),
                                promesas = "0",
                                motivos = mutableListOf()
                            )
                        )
                    }
                }

                // Network failures, timeouts, cancellation, and JSON parse errors passed on from
                // `onResponse` all end here.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        VisitasFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            visitas = mutableListOf(),
                            resumen = mutableListOf(),
                            promedio = mutableListOf(),
                            clientes = mutableListOf(),
                            promesas = "0",
                            motivos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Errors from client creation or `enqueue` reach `complete` synchronously, before this
            // method returns.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                VisitasFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    visitas = mutableListOf(),
                    resumen = mutableListOf(),
                    promedio = mutableListOf(),
                    clientes = mutableListOf(),
                    promesas = "0",
                    motivos = mutableListOf()
                )
            )
        }
    }

    /**
     * Like `ingresarCliente`, but posts to editarCliente and adds `id_entidad` to identify the
     * existing client. Nothing is cached on success.
     */
    fun editarCliente(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        id_entidad: String,
        nombre: String,
        categoria: Int,
        subcategoria: Int,
        identificacion: String,
        identificacion_fiscal: String,
        codigo_interno: String,
        complete: (VisitasFeed) -> Unit
    ) {
        // The endpoint "editarCliente" is appended to the base chosen by the exact "EC" match.
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}editarCliente"

        // Field order is credentials, then `id_entidad`, then the same fields `ingresarCliente`
        // sends. The Int fields become decimal text.
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .add("id_entidad", id_entidad)
            .add("nombre", nombre)
            .add("categoria", categoria.toString())
            .add("subcategoria", subcategoria.toString())
            .add("identificacion", identificacion)
            .add("identificacion_fiscal", identificacion_fiscal)
            .add("codigo_interno", codigo_interno)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    // A 2xx response is parsed into a VisitasFeed, and any other status becomes
                    // the error shape below.
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // An empty reason phrase is replaced by the fixed fallback text.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        return complete(
                            VisitasFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                visitas = mutableListOf(),
                                resumen = mutableListOf(),
                                promedio = mutableListOf(),
                                clientes = mutableListOf(),
                                promesas = "0",
                                motivos = mutableListOf()
                            )
                        )
                    }
                }

                // Reached on transport errors and, via `onResponse`, on unparseable JSON.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        VisitasFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            visitas = mutableListOf(),
                            resumen = mutableListOf(),
                            promedio = mutableListOf(),
                            clientes = mutableListOf(),
                            promesas = "0",
                            motivos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Errors from creating the client or enqueuing call `complete` on the caller's thread.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                VisitasFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    visitas = mutableListOf(),
                    resumen = mutableListOf(),
                    promedio = mutableListOf(),
                    clientes = mutableListOf(),
                    promesas = "0",
                    motivos = mutableListOf()
                )
            )
        }
    }

    /**
     * Posts a new location for the entity `id_entidad` to createUbicacion and delivers the parsed
     * VisitasFeed. Nothing is written to preferences.
     */
    fun ingresarUbicacion(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        id_entidad: String,
        tipo_ubicacion: String,
        nombre_ubicacion: String,
        direccion_ubicacion: String,
        latitud_ubicacion: String,
        longitud_ubicacion: String,
        complete: (VisitasFeed) -> Unit
    ) {
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}createUbicacion"

        // Latitude and longitude arrive as Strings and are sent as given, so number formatting is
        // up to the caller. For example, "-0.1807" is sent unchanged, and a comma decimal
        // separator would be sent as written.
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .add("id_entidad", id_entidad)
            .add("tipo_ubicacion", tipo_ubicacion)
            .add("nombre_ubicacion", nombre_ubicacion)
            .add("direccion_ubicacion", direccion_ubicacion)
            .add("latitud_ubicacion", latitud_ubicacion)
            .add("longitud_ubicacion", longitud_ubicacion)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                // Same flow as the other methods: a 2xx body parses into the feed, a non-2xx
                // status yields the error shape, and parse failures go to `onFailure`.
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // Reason phrase, or "Error desconocido" when it is empty.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        return complete(
                            VisitasFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                visitas = mutableListOf(),
                                resumen = mutableListOf(),
                                promedio = mutableListOf(),
                                clientes = mutableListOf(),
                                promesas = "0",
                                motivos = mutableListOf()
                            )
                        )
                    }
                }

                // Handles transport failures and JSON parse errors passed on from `onResponse`.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        VisitasFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            visitas = mutableListOf(),
                            resumen = mutableListOf(),
                            promedio = mutableListOf(),
                            clientes = mutableListOf(),
                            promesas = "0",
                            motivos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Covers exceptions thrown while creating the client or enqueuing. The error feed is
            // delivered synchronously.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                VisitasFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    visitas = mutableListOf(),
                    resumen = mutableListOf(),
                    promedio = mutableListOf(),
                    clientes = mutableListOf(),
                    promesas = "0",
                    motivos = mutableListOf()
                )
            )
        }
    }

    /**
     * Like `ingresarUbicacion`, but posts to updateUbicacion and adds `id_ubicacion` after
     * `id_entidad` to name the location being changed.
     */
    fun actualizarUbicacion(
        context: Context,
        pais: String,
        usuario: String,
        clave: String,
        id_entidad: String,
        id_ubicacion: String,
        tipo_ubicacion: String,
        nombre_ubicacion: String,
        direccion_ubicacion: String,
        latitud_ubicacion: String,
        longitud_ubicacion: String,
        complete: (VisitasFeed) -> Unit
    ) {
        val url = "${if (pais == "EC") "http://app.ruta-ec.example:8080/api/v1/" else "http://app.ruta-pe.example:8080/api/v1/"}updateUbicacion"

        // Coordinates are sent as the caller formatted them, with form encoding applied to all
        // names and values.
        val requestBody: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .add("id_entidad", id_entidad)
            .add("id_ubicacion", id_ubicacion)
            .add("tipo_ubicacion", tipo_ubicacion)
            .add("nombre_ubicacion", nombre_ubicacion)
            .add("direccion_ubicacion", direccion_ubicacion)
            .add("latitud_ubicacion", latitud_ubicacion)
            .add("longitud_ubicacion", longitud_ubicacion)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                // Branches on the status exactly as the other methods do, and every path ends in
                // one `complete` call.
                override fun onResponse(call: Call?, response: Response?) {
                    val text = response?.body()?.string()
                    if (response!!.isSuccessful) {
                        // A body that is not JSON goes the way of a failed call.
                        val response = try { GsonBuilder().create().fromJson(text, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        return complete(response)
                    } else {
                        val mensaje = response.message()
                        // Falls back to the fixed text when the reason phrase is empty.
                        val mensaje_error = if (mensaje.isEmpty()) "Error desconocido" else mensaje

                        return complete(
                            VisitasFeed(
                                error = "true",
                                mensaje = mensaje_error,
                                visitas = mutableListOf(),
                                resumen = mutableListOf(),
                                promedio = mutableListOf(),
                                clientes = mutableListOf(),
                                promesas = "0",
                                motivos = mutableListOf()
                            )
                        )
                    }
                }

                // Transport errors and JSON parse failures from `onResponse` both end here with
                // the VisitasFeed error shape.
                override fun onFailure(call: Call?, e: IOException?) {
                    val mensaje = e!!.message
                    val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
                    return complete(
                        VisitasFeed(
                            error = "true",
                            mensaje = mensaje_error,
                            visitas = mutableListOf(),
                            resumen = mutableListOf(),
                            promedio = mutableListOf(),
                            clientes = mutableListOf(),
                            promesas = "0",
                            motivos = mutableListOf()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            // Exception during client creation or `enqueue`. The error feed is delivered before
            // this method returns.
            Log.i("resp", "Aqui la excepcion ${e.message}")
            val mensaje = e.message
            val mensaje_error = if (mensaje.isNullOrEmpty()) "Error desconocido" else mensaje
            return complete(
                VisitasFeed(
                    error = "true",
                    mensaje = mensaje_error,
                    visitas = mutableListOf(),
                    resumen = mutableListOf(),
                    promedio = mutableListOf(),
                    clientes = mutableListOf(),
                    promesas = "0",
                    motivos = mutableListOf()
                )
            )
        }
    }
}
