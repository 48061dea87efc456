/*
 * Sends form-encoded POST requests to one of two hosts picked by country code, and hands each
 * caller a feed object through a callback instead of returning it. Each method builds a FormBody,
 * picks the EC host when pais equals "EC" and the PE host for any other value, and enqueues the
 * call on a new OkHttpClient, so the result usually arrives on an OkHttp worker thread. A
 * successful response is parsed with Gson into the method's feed type. Network failures, non-2xx
 * statuses, malformed JSON and exceptions thrown while enqueuing all become a feed holding "true",
 * an error message and empty lists. Only getVistasProgramadas writes to SharedPreferences, and
 * only after a successful parse.
 */
package com.gardevo.www.hmcheckpoint.Service

import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.gardevo.www.hmcheckpoint.Entities.ClienteVisitaPrevia
import com.gardevo.www.hmcheckpoint.Entities.ItemVisitaRealizada
import com.gardevo.www.hmcheckpoint.Entities.Motivo
import com.gardevo.www.hmcheckpoint.Entities.MotivosFeed
import com.gardevo.www.hmcheckpoint.Entities.VisitasFeed
import com.gardevo.www.hmlogistic.Fragmentos.EntregasRealizadasFeed
import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo
import com.gardevo.www.hmlogistic.Model.Visitas

import android.content.Context

import java.io.IOException
import java.util.ArrayList

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Singleton with no fields, so calls share no state; each method opens its own client and, where
 * used, its own preferences handle.
 */
object VisitaService {

    /**
     * Posts usuario and clave to the Login endpoint and delivers a VisitasFeed to complete.
     * complete runs on an OkHttp worker thread, or on the caller's thread if enqueuing throws, so
     * callers that touch views must move to the main thread themselves.
     */
    fun getVistasProgramadas(context: Context, pais: String, usuario: String, clave: String, complete: (VisitasFeed) -> Unit) {
        // The callback captures this handle; nothing is written to it until a response has been
        // parsed.
        val sharedPrefs = context.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        // The callback replaces this editor with a fresh one before writing, so nothing is ever
        // put on this first instance.
        var editor = sharedPrefs.edit()
        val body: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .build()
        // The comparison is exact and case-sensitive: "EC" goes to the EC host, while "ec" or "PE"
        // go to the PE host.
        val request = Request.Builder()
            .url(if(pais == "EC") "http://app.ec-service.example:8080/api/v1/Login" else "http://app.pe-service.example:8080/api/v1/Login")
            .post(body)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        // Catches only what is thrown synchronously while building the client and enqueuing;
        // exceptions thrown inside the callbacks happen later on another thread and never reach
        // this catch.
        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    // A null or empty message becomes "Error desconocido". When the JSON branch
                    // forwards here, IOException(e) takes the cause's toString() as its message,
                    // so the caller sees the Gson exception class name followed by its text.
                    val errorMessage = if (e!!.message.isNullOrEmpty()) "Error desconocido" else e.message!!
                    val visitas: ArrayList<Visitas> = arrayListOf()
                    val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
                    val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
                    val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
                    val motivos:  ArrayList<Motivo> = arrayListOf()
                    // Fresh empty lists are built for each failure, so no two failure feeds share
                    // a list instance.
                    complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // string() reads the whole body and closes it, and can be called only once, so
                    // the text is kept in this local and reused for both parsing and storage.
                    val body = response?.body()?.string()
                    println(body.toString())

                    // isSuccessful holds only for codes 200 to 299. A 404, for example, takes the
                    // else branch without the body being parsed.
                    if (response!!.isSuccessful) {

                        // A body that is not JSON goes the way of a failed call.
                        val usuarioFeed = try { GsonBuilder().create().fromJson(body, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }
                        // Credentials, country and the raw JSON are stored only after parsing
                        // succeeds, so a malformed body never replaces a previously saved
                        // UsuarioFeed. apply() updates memory at once and writes to disk in the
                        // background.
                        editor = sharedPrefs.edit()
                        editor.putString("usuario", usuario)
                        editor.putString("clave", clave)
                        editor.putString("country", pais)
                        editor.putString("UsuarioFeed", body)
                        editor.apply()

                        // The server's parsed feed is passed on as is, including whatever status
                        // and message fields it carries.
                        complete(usuarioFeed)
                    } else {
                        // message() is the HTTP reason phrase, which can be empty (for example
                        // over HTTP/2), in which case the fixed fallback text is used.
                        val errorMessage = if (response.message().isEmpty()) "Error desconocido" else response.message()
                        val visitas: ArrayList<Visitas> = arrayListOf()
                        val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
                        val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
                        val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
                        val motivos:  ArrayList<Motivo> = arrayListOf()
                        complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
                    }
                }
            })
        } catch (e: Exception) {
            // Logged at info level under the tag "resp" before the failure feed is built.
            Log.i("resp","Aqui la excepcion ${e.message}")
            val errorMessage = if (e.message.isNullOrEmpty()) "Error desconocido" else e.message!!
            val visitas: ArrayList<Visitas> = arrayListOf()
            val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
            val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
            val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
            val motivos:  ArrayList<Motivo> = arrayListOf()
            complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
        }
    }

    /**
     * Posts idDespacho and observacion to the FinEntrega endpoint and reports through the same
     * VisitasFeed shape as getVistasProgramadas, but stores nothing in preferences.
     */
    fun finalizarEntrega(context: Context, pais: String, idDespacho: String, observacion: String, complete: (VisitasFeed) -> Unit) {
        val body: RequestBody = FormBody.Builder()
            .add("idDespacho", idDespacho)
            .add("observacion", observacion)
            .build()
        val request = Request.Builder()
            .url(if(pais == "EC") "http://app.ec-service.example:8080/api/v1/FinEntrega" else "http://app.pe-service.example:8080/api/v1/FinEntrega")
            .post(body)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            // The callback follows the same three outcomes as getVistasProgramadas: parsed feed,
            // failure feed from a non-2xx status, or failure feed from an IOException or
            // unparseable body.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    println("Failed to execute request")
                    val errorMessage = if (e!!.message.isNullOrEmpty()) "Error desconocido" else e.message!!
                    val visitas: ArrayList<Visitas> = arrayListOf()
                    val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
                    val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
                    val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
                    val motivos:  ArrayList<Motivo> = arrayListOf()
                    complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    val body = response?.body()?.string()
                    println(body.toString())

                    if (response!!.isSuccessful) {

                        // A body that is not JSON goes the way of a failed call.
                        val usuarioFeed = try { GsonBuilder().create().fromJson(body, VisitasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }

                        // The parsed feed is delivered even if its own fields describe a
                        // server-side error; interpreting them is left to the caller.
                        complete(usuarioFeed)
                    } else {
                        // A non-2xx response is reported with the same "true" marker and empty
                        // lists as a network failure, so callers cannot tell the two apart by
                        // these fields.
                        val errorMessage = if (response.message().isEmpty()) "Error desconocido" else response.message()
                        val visitas: ArrayList<Visitas> = arrayListOf()
                        val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
                        val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
                        val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
                        val motivos:  ArrayList<Motivo> = arrayListOf()
                        complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
                    }
                }
            })
        } catch (e: Exception) {
            Log.i("resp","Aqui la excepcion ${e.message}")
            val errorMessage = if (e.message.isNullOrEmpty()) "Error desconocido" else e.message!!
            val visitas: ArrayList<Visitas> = arrayListOf()
            val resumenTrabjo:  ArrayList<ResumenTrabajo> = arrayListOf()
            val promedioEntrega:  ArrayList<PromedioEntrega> = arrayListOf()
            val clientesVisita:  ArrayList<ClienteVisitaPrevia> = arrayListOf()
            val motivos:  ArrayList<Motivo> = arrayListOf()
            complete(VisitasFeed("true", errorMessage, visitas, resumenTrabjo, promedioEntrega, clientesVisita, "0", motivos))
        }
    }

    /**
     * grupo defaults to "0" and comes before complete, so callers using a trailing lambda can
     * leave it out and the form still sends grupo=0.
     */
    fun entregasRealizadas(context: Context, pais: String, usuario: String, clave: String, grupo: String = "0", complete: (EntregasRealizadasFeed) -> Unit) {
        val body: RequestBody = FormBody.Builder()
            .add("usuario", usuario)
            .add("clave", clave)
            .add("grupo", grupo)
            .build()
        val request = Request.Builder()
            .url(if(pais == "EC") "http://app.ec-service.example:8080/api/v1/GetPedidosEntregados" else "http://app.pe-service.example:8080/api/v1/GetPedidosEntregados")
            .post(body)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    println("Failed to execute request")
                    val errorMessage = if (e!!.message.isNullOrEmpty()) "Error desconocido" else e.message!!
                    // EntregasRealizadasFeed takes three arguments, the "true" marker, the message
                    // and one empty list, unlike the eight-argument VisitasFeed.
                    val visitas: ArrayList<ItemVisitaRealizada> = arrayListOf()
                    complete(EntregasRealizadasFeed("true", errorMessage, visitas))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    val body = response?.body()?.string()
                    println(body.toString())

                    // Status handling matches the other methods: only 2xx bodies are parsed, and
                    // any JsonParseException (which includes Gson's JsonSyntaxException) is
                    // rerouted to onFailure.
                    if (response!!.isSuccessful) {

                        // A body that is not JSON goes the way of a failed call.
                        val entregasFeed = try { GsonBuilder().create().fromJson(body, EntregasRealizadasFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }

                        // The delivered feed is whatever Gson built from the body; nothing here
                        // checks its list or status fields.
                        complete(entregasFeed)
                    } else {
                        val errorMessage = if (response.message().isEmpty()) "Error desconocido" else response.message()
                        val visitas: ArrayList<ItemVisitaRealizada> = arrayListOf()
                        // The status-error branch builds its own empty list rather than reusing
                        // one, matching the other failure paths.
                        complete(EntregasRealizadasFeed("true", errorMessage, visitas))
                    }
                }
            })
        } catch (e: Exception) {
            Log.i("resp","Aqui la excepcion ${e.message}")
            val errorMessage = if (e.message.isNullOrEmpty()) "Error desconocido" else e.message!!
            val visitas: ArrayList<ItemVisitaRealizada> = arrayListOf()
            complete(EntregasRealizadasFeed("true", errorMessage, visitas))
        }
    }

    /**
     * Posts entidad alone and parses the reply into a MotivosFeed; the preferences handle and
     * editor opened here are never written in this method.
     */
    fun getMotivos(context: Context, pais: String, entidad: String, complete: (MotivosFeed) -> Unit) {
        val sharedPrefs = context.getSharedPreferences("com.gardevo.www.hmlogistic.prefs", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        val body: RequestBody = FormBody.Builder()
            .add("entidad", entidad)
            .build()
        // Uses the same host switch on pais as the other methods, with the Login path.
        val request = Request.Builder()
            .url(if(pais == "EC") "http://app.ec-service.example:8080/api/v1/Login" else "http://app.pe-service.example:8080/api/v1/Login")
            .post(body)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build()

        try {
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    val errorMessage = if (e!!.message.isNullOrEmpty()) "Error desconocido" else e.message!!
                    val motivos: ArrayList<Motivo> = arrayListOf()
                    // Failure form of MotivosFeed: the "true" marker, the message and an empty
                    // list of Motivo.
                    complete(MotivosFeed("true", errorMessage, motivos))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    val body = response?.body()?.string()
                    println(body.toString())

                    if (response!!.isSuccessful) {

                        // A body that is not JSON goes the way of a failed call.
                        val motivosFeed = try { GsonBuilder().create().fromJson(body, MotivosFeed::class.java) } catch (e: JsonParseException) { return onFailure(call, IOException(e)) }

                        // Reached only for a 2xx status whose body Gson parsed without throwing.
                        complete(motivosFeed)
                    } else {
                        val errorMessage = if (response.message().isEmpty()) "Error desconocido" else response.message()
                        val motivos: ArrayList<Motivo> = arrayListOf()
                        complete(MotivosFeed("true", errorMessage, motivos))
                    }
                }
            })
        } catch (e: Exception) {
            // Same synchronous-failure handling as the other methods: log under "resp", then
            // report a feed with the fallback or exception message.
            Log.i("resp","Aqui la excepcion ${e.message}")
            val errorMessage = if (e.message.isNullOrEmpty()) "Error desconocido" else e.message!!
            val motivos: ArrayList<Motivo> = arrayListOf()
            complete(MotivosFeed("true", errorMessage, motivos))
        }
    }
}
