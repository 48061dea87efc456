/*
 * Stand-in for the app's backend: every *.example:8080 host and ip-api.com:80 that the app's code
 * names (stubs/hosts points them at this machine). One JDK HttpServer on 8080 and one on 80, both
 * routing by path only. Its state comes from /seed.json and lives in memory; reset() reloads it.
 * Not part of the app: it is compiled as test source and started by the tests or by main().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    /** The last password-reset mail; -Dstub.mail overrides the path. reset() deletes it. */
    public static final Path MAIL_FILE = Paths.get(System.getProperty("stub.mail", "target/stub-mail.txt"));

    static final String FILES_URL = "http://app.example:8080/files/";
    static final String RESET_URL = "http://app.service.example:8080/CheckPoint/ConfirmarRestauracion.php";
    // The key bytes that Utils/CodDecod.kt decrypts with (AES/ECB, PKCS5 = PKCS7 for AES).
    static final byte[] KEY = "REPLACE_WITH_32_BYTE_AES_KEY____".getBytes(StandardCharsets.UTF_8);
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static HttpServer server8080;
    static HttpServer server80;
    static boolean started;
    static JsonObject state;
    static Map<String, String> files = new HashMap<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server8080 == null && server80 == null) {
            System.out.println("StubServer: ports 8080 and 80 are taken; another instance runs");
            return;
        }
        Thread.currentThread().join();
    }

    /** Binds 8080 and 80 on 127.0.0.1; a port already taken (another instance) is skipped. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        server8080 = bind(8080);
        server80 = bind(80);
        if (server8080 != null || server80 != null) load();
    }

    /** Reloads the seed state and deletes the mail file (in the instance that serves 8080). */
    public static synchronized void reset() {
        if (!started || server8080 != null) {
            load();
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/stub/reset").openConnection();
            c.setRequestMethod("POST");
            c.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException("StubServer: cannot reset the instance on 8080", e);
        }
    }

    /** The reset link of the last mail in MAIL_FILE, or null when there is none. */
    public static String lastResetLink() throws IOException {
        if (!Files.exists(MAIL_FILE)) return null;
        for (String line : Files.readAllLines(MAIL_FILE, StandardCharsets.UTF_8)) {
            if (line.contains("ConfirmarRestauracion.php?o=")) return line.trim();
        }
        return null;
    }

    static HttpServer bind(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-" + port);
                t.setDaemon(true);
                return t;
            }));
            s.start();
            System.out.println("StubServer: listening on 127.0.0.1:" + port);
            return s;
        } catch (BindException e) {
            System.out.println("StubServer: port " + port + " not bound (" + e.getMessage() + ")");
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void load() {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            state = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            files = new HashMap<>();
            for (JsonObject d : list(state, "Despachos")) {
                for (int n = 1; n <= 10; n++) seedFile(s(d, "Foto" + n));
                seedFile(s(d, "FirmaConformidad"));
            }
            Files.deleteIfExists(MAIL_FILE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each seed file URL gets the base64 of a small PNG drawn here. */
    static void seedFile(String url) throws IOException {
        if (!url.startsWith(FILES_URL)) return;
        String name = url.substring(FILES_URL.length());
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(name.contains("firma") ? Color.WHITE : new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 32);
        g.setColor(Color.DARK_GRAY);
        g.drawLine(4, 24, 20, 8);
        g.drawLine(20, 8, 30, 22);
        g.drawLine(30, 22, 44, 6);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        files.put(name, Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String text;
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> f = form(ex);
            Object res;
            synchronized (StubServer.class) {
                res = route(path, f, ex);
            }
            if (res == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                text = "Not found: " + path;
            } else if (res instanceof String) {
                type = "text/plain; charset=utf-8";
                text = (String) res;
            } else {
                text = GSON.toJson((JsonElement) res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            text = e.toString();
        }
        System.out.println("StubServer: " + ex.getRequestMethod() + " " + path + " -> " + code);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static Object route(String path, Map<String, String> f, HttpExchange ex) throws Exception {
        if (path.startsWith("/files/")) return files.get(path.substring("/files/".length()));
        switch (path.endsWith("/") ? path.substring(0, path.length() - 1) : path) {
            case "/service/v1/Login": return login(user(f.get("usuario"), f.get("clave")), false);
            case "/app/v1/Login": return login(user(f.get("usuario"), f.get("clave")), true);
            // Only the caller's own address is answered: a path such as /json/ followed by an
            // address falls to the default 404, and query parameters such as fields are ignored,
            // whereas ip-api.com looks up the address given in the path and trims its reply to the
            // requested fields.
            case "/json": return country(ex.getRemoteAddress().getAddress());
            case "/accountServices/v2/CheckPoint/forgotPassword": return forgotPassword(f);
            case "/accountServices/v2/CheckPoint/forgotPasswordChange": return forgotPasswordChange(f);
            case "/accountServices/v2/CheckPoint/changePassword": return changePassword(f);
            case "/api/v1/GetPedidosEntregados": return entregados(f);
            case "/service/v1/Registrar": return registrar(f);
            case "/api/v1/FinEntrega": return finEntrega(f);
            case "/service/v1/ResumenCumplimiento": return resumenCumplimiento(f);
            case "/service/v1/DetalleResumenCumplimiento": return detalleCumplimiento(f);
            case "/api/v1/Login":
                if (!f.containsKey("usuario") && f.containsKey("entidad")) return motivosEntidad(f.get("entidad"));
                return visitasLogin(user(f.get("usuario"), f.get("clave")));
            case "/api/v1/getCategorias": return categorias(f);
            case "/api/v1/getTipoUbicacion": return tiposUbicacion(f);
            case "/api/v1/nuevoCliente": return guardarCliente(f, false);
            case "/api/v1/editarCliente": return guardarCliente(f, true);
            case "/api/v1/createUbicacion": return guardarUbicacion(f, false);
            case "/api/v1/updateUbicacion": return guardarUbicacion(f, true);
            case "/stub/reset": load(); return obj("Error", false);
            default: return null;
        }
    }

    // ---- service/v1/Login, app/v1/Login (ILogin.dataLogin) ----

    static JsonObject login(JsonObject u, boolean sync) {
        if (u == null) {
            return obj("Error", true, "CredencialesError", sync, "Mensaje", "Usuario o clave incorrectos",
                    "IdUsuario", null, "IdSubUsuario", null, "Uid", null, "TipoUsuario", null,
                    "CategoriaUsuario", null, "Descripcion", null, "Motivos", arr(), "Despachos", arr(),
                    "Clientes", arr(), "ResumenTrabajo", arr(), "PromedioEntrega", arr());
        }
        int cat = i(u, "CategoriaUsuario");
        JsonArray despachos = null;
        if (cat != 3 && cat != 5) {
            despachos = arr();
            for (JsonObject d : despachosDe(u)) despachos.add(despacho(d));
        }
        return obj("Error", false, "CredencialesError", false, "Mensaje", "",
                "IdUsuario", i(u, "IdUsuario"), "IdSubUsuario", i(u, "IdSubUsuario"), "Uid", s(u, "Uid"),
                "TipoUsuario", i(u, "TipoUsuario"), "CategoriaUsuario", cat, "Descripcion", s(u, "Descripcion"),
                "Motivos", motivos(s(u, "Entidad"), true), "Despachos", despachos,
                "Clientes", cat == 5 ? clientes(u, true) : null,
                "ResumenTrabajo", cat == 3 ? resumenTrabajo(u) : null,
                "PromedioEntrega", cat == 3 ? promedioEntrega(u) : null);
    }

    static JsonObject despacho(JsonObject d) {
        JsonObject p = d.getAsJsonObject("Punto");
        JsonObject o = obj("idDespacho", i(d, "idDespacho"), "Secuencial", i(d, "Secuencial"), "Estado", s(d, "Estado"),
                "FechaLlegada", s(d, "FechaLlegada"), "HoraLlegada", s(d, "HoraLlegada"),
                "Direccion", s(p, "Direccion"), "Latitud", s(p, "Latitud"), "Longitud", s(p, "Longitud"),
                "Punto", obj("Direccion", s(p, "Direccion"), "Latitud", s(p, "Latitud"), "Longitud", s(p, "Longitud")),
                "NombreCliente", s(d, "NombreCliente"), "Duracion", s(d, "Duracion"),
                "FechaEmisionDocumento", s(d, "FechaEmisionDocumento"), "NroDocumento", s(d, "NroDocumento"),
                "Motivo", s(d, "Motivo"), "idMotivo", i(d, "idMotivo"), "idSubMotivos", i(d, "idSubMotivos"),
                "firma", "", "Observacion", s(d, "Observacion"));
        for (int n = 1; n <= 10; n++) {
            o.addProperty("Foto" + n, s(d, "Foto" + n));
            o.addProperty("ComentarioFoto" + n, s(d, "ComentarioFoto" + n));
        }
        o.addProperty("estadoEnvio", 0);
        o.addProperty("FirmaConformidad", s(d, "FirmaConformidad"));
        o.addProperty("FechaModificacion", s(d, "FechaModificacion"));
        JsonArray lineas = arr();
        for (JsonObject l : list(d, "DetallePedido")) {
            lineas.add(obj("idDespacho", i(d, "idDespacho"), "secuencialDespacho", i(d, "Secuencial"),
                    "secuencia", i(l, "secuencia"), "itemDesc", s(l, "itemDesc"),
                    "cantidad", l.get("cantidad").getAsFloat(), "und", s(l, "und")));
        }
        o.add("DetallePedido", lineas);
        return o;
    }

    /** Motivos (full: ILogin's Motivos with SubMotivos) or Motivo (Id as text, Motivo). */
    static JsonArray motivos(String entidad, boolean full) {
        JsonArray a = arr();
        for (JsonObject m : list(state, "Motivos")) {
            if (!s(m, "Entidad").equals(entidad)) continue;
            if (!full) {
                a.add(obj("Id", s(m, "Id"), "Motivo", s(m, "Motivo")));
                continue;
            }
            JsonArray subs = arr();
            for (JsonObject sm : list(m, "SubMotivos")) {
                subs.add(obj("SubMotivo", s(sm, "SubMotivo"), "IdSubMotivo", i(sm, "IdSubMotivo"), "IdMotivo", i(m, "Id")));
            }
            a.add(obj("Motivo", s(m, "Motivo"), "Id", i(m, "Id"), "SubMotivos", subs));
        }
        return a;
    }

    /** The agent's clients: Clientes (full, with numUbicaciones) or ClienteVisitaPrevia. */
    static JsonArray clientes(JsonObject u, boolean full) {
        JsonArray a = arr();
        for (JsonObject c : list(state, "Clientes")) {
            if (i(c, "IdUsuario") != i(u, "IdUsuario")) continue;
            JsonArray ubicaciones = arr();
            for (JsonObject b : list(c, "Ubicaciones")) {
                double lat = b.get("Latitud").getAsDouble();
                double lon = b.get("Longitud").getAsDouble();
                ubicaciones.add(obj("Nombre", s(b, "Nombre"),
                        "StaticUrl", "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon
                                + "&zoom=16&size=600x300&markers=" + lat + "," + lon,
                        "Direccion", s(b, "Direccion"), "TipoUbicacion", i(b, "TipoUbicacion"),
                        "idCliente", i(c, "IdEntidad"), "IdUbicacion", i(b, "IdUbicacion"),
                        "IdPuntoReferencia", i(b, "IdPuntoReferencia"), "Latitud", lat, "Longitud", lon));
            }
            JsonObject o = obj("IdUsuario", i(c, "IdUsuario"), "IdEntidad", i(c, "IdEntidad"), "Nombre", s(c, "Nombre"),
                    "CategoriaEntidad", i(c, "CategoriaEntidad"), "SubCategoriaEntidad", i(c, "SubCategoriaEntidad"),
                    "Identificacion", s(c, "Identificacion"), "IdentificacionFiscal", s(c, "IdentificacionFiscal"),
                    "CodigoInterno", s(c, "CodigoInterno"), "Ubicaciones", ubicaciones);
            if (full) o.addProperty("numUbicaciones", ubicaciones.size());
            a.add(o);
        }
        return a;
    }

    /** Per driver of the supervisor's entity and per arrival date: planned and finished. */
    static JsonArray resumenTrabajo(JsonObject sup) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject chofer : choferes(sup)) {
            Map<String, int[]> porFecha = new LinkedHashMap<>();
            for (JsonObject d : despachosDe(chofer)) {
                int[] t = porFecha.computeIfAbsent(s(d, "FechaLlegada"), k -> new int[2]);
                t[0]++;
                if (terminado(d)) t[1]++;
            }
            porFecha.forEach((fecha, t) -> rows.add(obj("Grupo", s(chofer, "Grupo"), "Fecha", fecha,
                    "NombreDespachador", s(chofer, "Descripcion"),
                    "TotalDespachosPlanificadas", t[0], "TotalDespachosRealizados", t[1])));
        }
        rows.sort(Comparator.comparing((JsonObject r) -> s(r, "Grupo"))
                .thenComparing(r -> s(r, "NombreDespachador")).thenComparing(r -> fecha(s(r, "Fecha"))));
        JsonArray a = arr();
        rows.forEach(a::add);
        return a;
    }

    /** Per driver: finished share (percent), finished count, mean minutes from planned to real. */
    static JsonArray promedioEntrega(JsonObject sup) {
        JsonArray a = arr();
        for (JsonObject chofer : choferes(sup)) {
            int total = 0, hechos = 0, minutos = 0, medidos = 0;
            for (JsonObject d : despachosDe(chofer)) {
                total++;
                if (!terminado(d)) continue;
                hechos++;
                if (!s(d, "HoraEntrega").isEmpty() && !s(d, "HoraLlegada").isEmpty()) {
                    minutos += LocalTime.parse(s(d, "HoraEntrega"), HM).toSecondOfDay() / 60
                            - LocalTime.parse(s(d, "HoraLlegada"), HM).toSecondOfDay() / 60;
                    medidos++;
                }
            }
            a.add(obj("NombreDespachador", s(chofer, "Descripcion"),
                    "FrecuenciaPromedio", (medidos == 0 ? 0 : minutos / medidos) + " min",
                    "Promedio", total == 0 ? 0 : Math.round(100f * hechos / total), "TotalEntregas", hechos));
        }
        return a;
    }

    // ---- api/v1/Login (VisitasFeed), api/v1/Login with entidad (MotivosFeed) ----

    static JsonObject visitasLogin(JsonObject u) {
        if (u == null) return visitasFeed("true", "Usuario o clave incorrectos", arr(), arr(), arr(), arr(), "0", arr());
        int cat = i(u, "CategoriaUsuario");
        JsonArray visitas = arr();
        if (cat != 3 && cat != 5) {
            for (JsonObject d : despachosDe(u)) visitas.add(visita(d));
        }
        return visitasFeed("false", "", visitas, cat == 3 ? resumenTrabajo(u) : arr(), cat == 3 ? promedioEntrega(u) : arr(),
                cat == 5 ? clientes(u, false) : arr(), "" + cat, motivos(s(u, "Entidad"), false));
    }

    static JsonObject visitasFeed(String error, String mensaje, JsonArray despachos, JsonArray resumen,
                                  JsonArray promedio, JsonArray clientes, String categoria, JsonArray motivos) {
        return obj("Error", error, "Mensaje", mensaje, "Despachos", despachos, "ResumenTrabajo", resumen,
                "PromedioEntrega", promedio, "Clientes", clientes, "CategoriaUsuario", categoria, "Motivos", motivos);
    }

    /** Visitas: the dispatch as VisitasFeed declares it (order lines as ItemPedido). */
    static JsonObject visita(JsonObject d) {
        JsonObject p = d.getAsJsonObject("Punto");
        JsonArray lineas = arr();
        for (JsonObject l : list(d, "DetallePedido")) {
            lineas.add(obj("secuencia", i(l, "secuencia"), "itemDesc", s(l, "itemDesc"),
                    "cantidad", l.get("cantidad").getAsFloat(), "und", s(l, "und")));
        }
        return obj("idDespacho", i(d, "idDespacho"), "Estado", s(d, "Estado"), "Secuencial", i(d, "Secuencial"),
                "FechaLlegada", s(d, "FechaLlegada"), "HoraLlegada", s(d, "HoraLlegada"),
                "Punto", obj("Direccion", s(p, "Direccion"), "Latitud", s(p, "Latitud"), "Longitud", s(p, "Longitud")),
                "NombreCliente", s(d, "NombreCliente"), "FechaEmisionDocumento", s(d, "FechaEmisionDocumento"),
                "NroDocumento", s(d, "NroDocumento"), "DetallePedido", lineas, "Duracion", s(d, "Duracion"));
    }

    static JsonObject motivosEntidad(String entidad) {
        boolean conocida = false;
        for (JsonObject m : list(state, "Motivos")) conocida |= s(m, "Entidad").equals(entidad);
        for (JsonObject u : list(state, "Usuarios")) conocida |= s(u, "Entidad").equals(entidad);
        if (!conocida) return obj("Error", "true", "Mensaje", "Entidad no encontrada", "Motivos", arr());
        return obj("Error", "false", "Mensaje", "", "Motivos", motivos(entidad, false));
    }

    // ---- ip-api.com json/ (Country) ----

    static JsonObject country(InetAddress from) {
        String ip = from.isLoopbackAddress() ? "127.0.0.1" : from.getHostAddress();
        JsonObject c = null;
        // Only addresses listed under Paises in the seed are known here; ip-api.com locates any
        // public address.
        for (JsonObject p : list(state, "Paises")) if (s(p, "query").equals(ip)) c = p;
        // An unknown address yields status fail with every other field an empty string and no
        // message field, whereas ip-api.com's failure reply holds status, message and query only.
        if (c == null) c = obj("status", "fail");
        JsonObject o = new JsonObject();
        // Each field goes out as a JSON string, so lat and lon arrive as text here while
        // ip-api.com sends them as numbers, and its as field is never produced.
        for (String k : new String[] {"city", "country", "countryCode", "isp", "lat", "lon", "org", "region",
                "regionName", "status", "timezone", "zip"}) {
            o.addProperty(k, s(c, k));
        }
        o.addProperty("query", from.getHostAddress());
        return o;
    }

    // ---- accountServices/v2/CheckPoint (dataRecuperar, dataCambio: Error, Mensaje) ----

    static JsonObject forgotPassword(Map<String, String> f) throws Exception {
        String dato = f.getOrDefault("usuario", "");
        JsonObject u = null;
        for (JsonObject x : list(state, "Usuarios")) {
            if (s(x, "Usuario").equals(dato) || s(x, "Correo").equalsIgnoreCase(dato)) u = x;
        }
        if (u == null) return obj("Error", true, "Mensaje", "El usuario ingresado no existe");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        String o = Base64.getEncoder().encodeToString(cipher.doFinal(s(u, "IdUsuario").getBytes(StandardCharsets.UTF_8)));
        String link = RESET_URL + "?o=" + URLEncoder.encode(o, "UTF-8") + "&idsub=" + s(u, "IdSubUsuario");
        Files.createDirectories(MAIL_FILE.toAbsolutePath().getParent());
        Files.write(MAIL_FILE, ("Para: " + s(u, "Correo") + "\n"
                + "Asunto: Restablecer clave\n"
                + "Fecha: " + LocalDateTime.now().withNano(0) + "\n"
                + "Solicitado desde: " + f.getOrDefault("ip", "") + " (app " + f.getOrDefault("app", "")
                + ", origen " + f.getOrDefault("origen", "") + ")\n\n"
                + "Hola " + s(u, "Descripcion") + ",\n"
                + "para restablecer su clave abra este enlace:\n"
                + link + "\n").getBytes(StandardCharsets.UTF_8));
        return obj("Error", false, "Mensaje", "Se envio un correo a " + s(u, "Correo") + " para restablecer su clave");
    }

    static JsonObject forgotPasswordChange(Map<String, String> f) {
        String id = f.getOrDefault("idUsuario", "").split("\\|")[0];
        String sub = f.getOrDefault("idSubUsuario", "");
        for (JsonObject u : list(state, "Usuarios")) {
            if ((s(u, "IdUsuario").equals(id) || s(u, "Usuario").equals(id)) && (sub.isEmpty() || s(u, "IdSubUsuario").equals(sub))) {
                u.addProperty("Clave", f.getOrDefault("clave", ""));
                return obj("Error", false, "Mensaje", "Su clave fue restablecida");
            }
        }
        return obj("Error", true, "Mensaje", "Usuario no encontrado");
    }

    static JsonObject changePassword(Map<String, String> f) {
        for (JsonObject u : list(state, "Usuarios")) {
            if (!s(u, "IdUsuario").equals(f.get("idUsuario")) || !s(u, "IdSubUsuario").equals(f.get("idSubUsuario"))) continue;
            if (!s(u, "Clave").equals(f.get("claveActual"))) return obj("Error", true, "Mensaje", "La clave actual es incorrecta");
            u.addProperty("Clave", f.getOrDefault("claveNueva", ""));
            return obj("Error", false, "Mensaje", "Su clave fue cambiada");
        }
        return obj("Error", true, "Mensaje", "Usuario no encontrado");
    }

    // ---- deliveries: Registrar, FinEntrega, GetPedidosEntregados ----

    /** Multipart from EntregaFragment / AndroidLocationServices; answers ResponseEntregaTerminada. */
    static JsonObject registrar(Map<String, String> f) {
        if (user(f.get("usuario"), f.get("clave")) == null) return obj("Error", "true", "Mensaje", "Usuario o clave incorrectos");
        JsonObject d = despachoPorId(f.get("idDespacho"));
        if (d == null) return obj("Error", "true", "Mensaje", "Despacho no encontrado");
        if (terminado(d)) return obj("Error", "false", "Mensaje", "La entrega ya estaba registrada");
        JsonObject motivo = null;
        for (JsonObject m : list(state, "Motivos")) if (s(m, "Id").equals(f.get("Motivo"))) motivo = m;
        String id = s(d, "idDespacho");
        for (int n = 1; n <= 10; n++) {
            d.addProperty("Foto" + n, archivo("d" + id + "-foto" + n + ".txt", f.getOrDefault("foto" + n, "")));
            d.addProperty("ComentarioFoto" + n, f.getOrDefault("comentarioFoto" + n, ""));
        }
        d.addProperty("FirmaConformidad", archivo("d" + id + "-firma.txt", f.getOrDefault("firma", "")));
        d.addProperty("Estado", motivo == null ? "T" : s(motivo, "Estado"));
        d.addProperty("Motivo", motivo == null ? "" : s(motivo, "Motivo"));
        d.addProperty("idMotivo", toInt(f.get("Motivo")));
        d.addProperty("idSubMotivos", toInt(f.get("SubMotivo")));
        d.addProperty("Observacion", f.getOrDefault("Observacion", ""));
        entregado(d);
        return obj("Error", "false", "Mensaje", "Entrega registrada");
    }

    /** Empty stays empty, a file URL stays as sent, base64 content is kept as a file. */
    static String archivo(String name, String valor) {
        if (valor.isEmpty() || valor.endsWith(".txt")) return valor;
        files.put(name, valor);
        return FILES_URL + name;
    }

    static JsonObject finEntrega(Map<String, String> f) {
        JsonObject d = despachoPorId(f.get("idDespacho"));
        if (d == null) return visitasFeed("true", "Despacho no encontrado", arr(), arr(), arr(), arr(), "0", arr());
        String mensaje = "La entrega ya estaba finalizada";
        if (!terminado(d)) {
            d.addProperty("Estado", "T");
            d.addProperty("Observacion", f.getOrDefault("observacion", ""));
            entregado(d);
            mensaje = "Entrega finalizada";
        }
        JsonObject chofer = null;
        for (JsonObject u : list(state, "Usuarios")) if (s(u, "Usuario").equals(s(d, "Usuario"))) chofer = u;
        JsonArray visitas = arr();
        visitas.add(visita(d));
        return visitasFeed("false", mensaje, visitas, arr(), arr(), arr(), chofer == null ? "0" : s(chofer, "CategoriaUsuario"), arr());
    }

    static void entregado(JsonObject d) {
        LocalDateTime now = LocalDateTime.now();
        d.addProperty("FechaEntrega", now.format(DMY));
        d.addProperty("HoraEntrega", now.format(HM));
        d.addProperty("FechaModificacion", now.format(DMY) + " " + now.format(HM));
    }

    /**
     * Finished dispatches (T or F) of the user, or of all drivers of a supervisor's entity.
     * With grupo (VisitaService): EntregasRealizadasFeed, grupo "1" ordered by driver.
     * Without (IDespachosRealizados): dataDespachos.
     */
    static JsonObject entregados(Map<String, String> f) {
        String grupo = f.get("grupo");
        JsonObject u = user(f.get("usuario"), f.get("clave"));
        if (u == null) {
            return obj("Error", grupo == null ? true : "true", "Mensaje", "Usuario o clave incorrectos", "EntregasRealizadas", arr());
        }
        List<JsonObject> choferes = i(u, "CategoriaUsuario") == 3 ? choferes(u) : Collections.singletonList(u);
        List<JsonObject[]> hechos = new ArrayList<>();
        for (JsonObject c : choferes) for (JsonObject d : despachosDe(c)) if (terminado(d)) hechos.add(new JsonObject[] {c, d});
        Comparator<JsonObject[]> cuando = Comparator.comparing((JsonObject[] x) -> fecha(s(x[1], "FechaEntrega")))
                .thenComparing(x -> s(x[1], "HoraEntrega"));
        hechos.sort("1".equals(grupo) ? Comparator.comparing((JsonObject[] x) -> s(x[0], "Descripcion")).thenComparing(cuando)
                : cuando.reversed());
        JsonArray a = arr();
        for (JsonObject[] x : hechos) {
            JsonObject d = x[1];
            JsonObject o = obj("Secuencia", i(d, "Secuencial"), "Estado", s(d, "Estado"), "Fecha", s(d, "FechaEntrega"),
                    "Lugar", s(d.getAsJsonObject("Punto"), "Direccion"), "ClienteNombre", s(d, "NombreCliente"),
                    "horaPlanLlegada", s(d, "HoraLlegada"), "horaRealLlegada", s(d, "HoraEntrega"));
            if (grupo == null) o.addProperty("idDespacho", i(d, "idDespacho"));
            else o.addProperty("Despachador", s(x[0], "Descripcion"));
            a.add(o);
        }
        return obj("Error", grupo == null ? false : "false", "Mensaje", "", "EntregasRealizadas", a);
    }

    // ---- compliance: ResumenCumplimiento (dataRegister), DetalleResumenCumplimiento (dateResumen) ----

    static JsonObject resumenCumplimiento(Map<String, String> f) {
        JsonObject totales = obj("Viajes", 0, "VehiculosAsignados", 0, "PuntoReal", 0, "PuntosNoVisitados", 0,
                "PuntosPlanificados", 0, "CumplimientoFlota", 0f, "Fecha", "");
        if (user(f.get("Usuario"), f.get("Clave")) == null) {
            return obj("Error", true, "Mensaje", "Usuario o clave incorrectos", "RegistroCumplimiento", arr(), "Totales", totales);
        }
        LocalDate desde = LocalDate.parse(f.getOrDefault("FechaDesde", ""), YMD);
        LocalDate hasta = LocalDate.parse(f.getOrDefault("FechaHasta", ""), YMD);
        List<JsonObject> regs = new ArrayList<>();
        for (JsonObject r : list(state, "Cumplimiento")) {
            LocalDate dia = fecha(s(r, "Fecha"));
            if (!dia.isBefore(desde) && !dia.isAfter(hasta)) regs.add(r);
        }
        regs.sort(Comparator.comparing((JsonObject r) -> fecha(s(r, "Fecha"))).thenComparing(r -> alias(i(r, "IdActivo"))));
        JsonArray a = arr();
        Set<Integer> activos = new LinkedHashSet<>();
        int planificados = 0, reales = 0, noVisitados = 0;
        for (JsonObject r : regs) {
            int p = list(r, "Planificados").size();
            int real = list(r, "Real").size();
            int nv = noVisitados(r).size();
            a.add(obj("Fecha", s(r, "Fecha"), "Alias", alias(i(r, "IdActivo")), "Planificados", "" + p, "Real", "" + real,
                    "Graficar", s(r, "Graficar"), "NoVisitados", "" + nv, "Viaje", i(r, "Viaje"), "IdActivo", i(r, "IdActivo"),
                    "Cumplimiento", porcentaje(p - nv, p)));
            activos.add(i(r, "IdActivo"));
            planificados += p;
            reales += real;
            noVisitados += nv;
        }
        if (regs.isEmpty()) {
            return obj("Error", true, "Mensaje", "No se encontraron datos para este rango de fechas",
                    "RegistroCumplimiento", a, "Totales", totales);
        }
        totales = obj("Viajes", regs.size(), "VehiculosAsignados", activos.size(), "PuntoReal", reales,
                "PuntosNoVisitados", noVisitados, "PuntosPlanificados", planificados,
                "CumplimientoFlota", porcentaje(planificados - noVisitados, planificados),
                "Fecha", s(regs.get(regs.size() - 1), "Fecha"));
        return obj("Error", false, "Mensaje", "", "RegistroCumplimiento", a, "Totales", totales);
    }

    static JsonObject detalleCumplimiento(Map<String, String> f) {
        JsonArray planificados = arr(), reales = arr(), noVisitados = arr();
        if (user(f.get("Usuario"), f.get("Clave")) == null) {
            return obj("Error", true, "Mensaje", "Usuario o clave incorrectos", "DetalleCumplimiento",
                    obj("Planificados", planificados, "Real", reales, "NoVisitados", noVisitados));
        }
        String fecha = LocalDate.parse(f.getOrDefault("Fecha", ""), YMD).format(DMY);
        String idActivo = f.getOrDefault("IdActivo", "");
        boolean hay = false;
        for (JsonObject r : list(state, "Cumplimiento")) {
            if (!s(r, "Fecha").equals(fecha) || !s(r, "IdActivo").equals(idActivo)) continue;
            hay = true;
            List<JsonObject> plan = list(r, "Planificados");
            for (int n = 0; n < plan.size(); n++) planificados.add(puntoPlan(plan.get(n), n + 1, fecha, idActivo));
            List<JsonObject> real = list(r, "Real");
            for (int n = 0; n < real.size(); n++) {
                JsonObject v = real.get(n);
                JsonObject pl = null;
                int sec = 0;
                for (int k = 0; k < plan.size(); k++) {
                    if (i(plan.get(k), "IdPunto") == i(v, "IdPunto")) {
                        pl = plan.get(k);
                        sec = k + 1;
                    }
                }
                JsonObject pc = puntoControl(i(v, "IdPunto"));
                reales.add(obj("Seguimiento", s(v, "Seguimiento"), "Desde", s(v, "Desde"), "Hasta", s(v, "Hasta"),
                        "SegundosPermanencia", "" + segundos(s(v, "Desde"), s(v, "Hasta")),
                        "CodigoPunto", s(pc, "CodigoPunto"), "Nombre", s(pc, "Nombre"),
                        "Latitud", s(pc, "Latitud"), "Longitud", s(pc, "Longitud"),
                        "DistanciaRecorrida", s(v, "DistanciaRecorrida"), "Fecha", fecha, "IdActivo", idActivo,
                        "IdDespacho", pl == null ? 0 : i(pl, "IdDespacho"), "IdPunto", i(v, "IdPunto"),
                        "Secuencia", sec, "nSecuencia", n + 1, "Visitas", i(v, "Visitas"),
                        "Confirmado", i(v, "Confirmado"), "NumCajas", i(v, "NumCajas")));
            }
            for (JsonObject p : noVisitados(r)) noVisitados.add(puntoPlan(p, plan.indexOf(p) + 1, fecha, idActivo));
        }
        return obj("Error", !hay, "Mensaje", hay ? "" : "No hay detalle para esta fecha y unidad",
                "DetalleCumplimiento", obj("Planificados", planificados, "Real", reales, "NoVisitados", noVisitados));
    }

    /** DetallePlanificados / DetalleNoPlanificados (same keys). */
    static JsonObject puntoPlan(JsonObject p, int sec, String fecha, String idActivo) {
        JsonObject pc = puntoControl(i(p, "IdPunto"));
        return obj("CodigoPunto", s(pc, "CodigoPunto"), "Nombre", s(pc, "Nombre"), "Latitud", s(pc, "Latitud"),
                "Longitud", s(pc, "Longitud"), "Secuencia", "" + sec, "Desde", s(p, "Desde"), "Hasta", s(p, "Hasta"),
                "Fecha", fecha, "IdActivo", idActivo, "IdPunto", i(p, "IdPunto"), "nSecuencia", sec,
                "IdDespacho", i(p, "IdDespacho"));
    }

    static List<JsonObject> noVisitados(JsonObject r) {
        Set<Integer> visitados = new LinkedHashSet<>();
        for (JsonObject v : list(r, "Real")) visitados.add(i(v, "IdPunto"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list(r, "Planificados")) if (!visitados.contains(i(p, "IdPunto"))) out.add(p);
        return out;
    }

    static JsonObject puntoControl(int id) {
        for (JsonObject p : list(state, "PuntosControl")) if (i(p, "IdPunto") == id) return p;
        return new JsonObject();
    }

    static String alias(int idActivo) {
        for (JsonObject a : list(state, "Activos")) if (i(a, "IdActivo") == idActivo) return s(a, "Alias");
        return "";
    }

    /** Seconds between each Desde;Hasta pair ("08:29;10:40" / "08:35;10:52"), summed. */
    static int segundos(String desde, String hasta) {
        String[] d = desde.split(";"), h = hasta.split(";");
        int total = 0;
        for (int n = 0; n < Math.min(d.length, h.length); n++) {
            total += LocalTime.parse(h[n], HM).toSecondOfDay() - LocalTime.parse(d[n], HM).toSecondOfDay();
        }
        return total;
    }

    static float porcentaje(int parte, int total) {
        return total == 0 ? 0f : Math.round(10000f * parte / total) / 100f;
    }

    // ---- visita previa: getCategorias, getTipoUbicacion, nuevoCliente, editarCliente, create/updateUbicacion ----

    static JsonObject categorias(Map<String, String> f) {
        if (user(f.get("usuario"), f.get("clave")) == null) return obj("Error", "true", "Mensaje", "Usuario o clave incorrectos", "Categorias", arr());
        JsonArray a = arr();
        for (JsonObject c : list(state, "Categorias")) {
            JsonArray subs = arr();
            for (JsonObject sc : list(c, "SubCategorias")) subs.add(obj("IdSubCategoria", i(sc, "IdSubCategoria"), "SubCategoria", s(sc, "SubCategoria")));
            a.add(obj("IdCategoria", i(c, "IdCategoria"), "Categoria", s(c, "Categoria"), "SubCategorias", subs));
        }
        return obj("Error", "false", "Mensaje", "", "Categorias", a);
    }

    static JsonObject tiposUbicacion(Map<String, String> f) {
        if (user(f.get("usuario"), f.get("clave")) == null) return obj("Error", "true", "Mensaje", "Usuario o clave incorrectos", "TiposUbicacion", arr());
        JsonArray a = arr();
        for (JsonObject t : list(state, "TiposUbicacion")) a.add(obj("IdTipoUbicacion", i(t, "IdTipoUbicacion"), "TipoUbicacion", s(t, "TipoUbicacion")));
        return obj("Error", "false", "Mensaje", "", "TiposUbicacion", a);
    }

    /** nuevoCliente / editarCliente; answers VisitasFeed with the agent's clients. */
    static JsonObject guardarCliente(Map<String, String> f, boolean editar) {
        JsonObject u = user(f.get("usuario"), f.get("clave"));
        if (u == null) return visitasFeed("true", "Usuario o clave incorrectos", arr(), arr(), arr(), arr(), "0", arr());
        JsonObject c;
        if (editar) {
            c = cliente(f.get("id_entidad"));
            if (c == null) return visitasFeed("true", "Cliente no encontrado", arr(), arr(), arr(), arr(), s(u, "CategoriaUsuario"), arr());
        } else {
            int id = 0;
            for (JsonObject x : list(state, "Clientes")) id = Math.max(id, i(x, "IdEntidad"));
            c = obj("IdEntidad", id + 1, "IdUsuario", i(u, "IdUsuario"), "Ubicaciones", arr());
            state.getAsJsonArray("Clientes").add(c);
        }
        c.addProperty("Nombre", f.getOrDefault("nombre", ""));
        c.addProperty("CategoriaEntidad", toInt(f.get("categoria")));
        c.addProperty("SubCategoriaEntidad", toInt(f.get("subcategoria")));
        c.addProperty("Identificacion", f.getOrDefault("identificacion", ""));
        c.addProperty("IdentificacionFiscal", f.getOrDefault("identificacion_fiscal", ""));
        c.addProperty("CodigoInterno", f.getOrDefault("codigo_interno", ""));
        return visitasFeed("false", editar ? "Cliente actualizado" : "Cliente registrado", arr(), arr(), arr(),
                clientes(u, false), s(u, "CategoriaUsuario"), arr());
    }

    /** createUbicacion / updateUbicacion; empty coordinates on update keep the saved ones. */
    static JsonObject guardarUbicacion(Map<String, String> f, boolean editar) {
        JsonObject u = user(f.get("usuario"), f.get("clave"));
        if (u == null) return visitasFeed("true", "Usuario o clave incorrectos", arr(), arr(), arr(), arr(), "0", arr());
        JsonObject c = cliente(f.get("id_entidad"));
        if (c == null) return visitasFeed("true", "Cliente no encontrado", arr(), arr(), arr(), arr(), s(u, "CategoriaUsuario"), arr());
        JsonObject b = null;
        if (editar) {
            for (JsonObject x : list(c, "Ubicaciones")) if (s(x, "IdUbicacion").equals(f.get("id_ubicacion"))) b = x;
            if (b == null) return visitasFeed("true", "Ubicacion no encontrada", arr(), arr(), arr(), arr(), s(u, "CategoriaUsuario"), arr());
        } else {
            int id = 0, ref = 0;
            for (JsonObject x : list(state, "Clientes")) {
                for (JsonObject y : list(x, "Ubicaciones")) {
                    id = Math.max(id, i(y, "IdUbicacion"));
                    ref = Math.max(ref, i(y, "IdPuntoReferencia"));
                }
            }
            b = obj("IdUbicacion", id + 1, "IdPuntoReferencia", ref + 1, "Latitud", 0.0, "Longitud", 0.0);
            c.getAsJsonArray("Ubicaciones").add(b);
        }
        b.addProperty("Nombre", f.getOrDefault("nombre_ubicacion", ""));
        b.addProperty("Direccion", f.getOrDefault("direccion_ubicacion", ""));
        b.addProperty("TipoUbicacion", toInt(f.get("tipo_ubicacion")));
        if (!f.getOrDefault("latitud_ubicacion", "").isEmpty()) b.addProperty("Latitud", Double.parseDouble(f.get("latitud_ubicacion")));
        if (!f.getOrDefault("longitud_ubicacion", "").isEmpty()) b.addProperty("Longitud", Double.parseDouble(f.get("longitud_ubicacion")));
        return visitasFeed("false", editar ? "Ubicacion actualizada" : "Ubicacion registrada", arr(), arr(), arr(),
                clientes(u, false), s(u, "CategoriaUsuario"), arr());
    }

    // ---- state lookups ----

    static JsonObject user(String usuario, String clave) {
        for (JsonObject u : list(state, "Usuarios")) {
            if (s(u, "Usuario").equals(usuario) && s(u, "Clave").equals(clave)) return u;
        }
        return null;
    }

    static List<JsonObject> choferes(JsonObject sup) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : list(state, "Usuarios")) {
            int cat = i(u, "CategoriaUsuario");
            if (cat != 3 && cat != 5 && s(u, "Entidad").equals(s(sup, "Entidad"))) out.add(u);
        }
        return out;
    }

    static List<JsonObject> despachosDe(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list(state, "Despachos")) if (s(d, "Usuario").equals(s(u, "Usuario"))) out.add(d);
        return out;
    }

    static JsonObject despachoPorId(String id) {
        for (JsonObject d : list(state, "Despachos")) if (s(d, "idDespacho").equals(id)) return d;
        return null;
    }

    static JsonObject cliente(String idEntidad) {
        for (JsonObject c : list(state, "Clientes")) if (s(c, "IdEntidad").equals(idEntidad)) return c;
        return null;
    }

    static boolean terminado(JsonObject d) {
        return s(d, "Estado").equals("T") || s(d, "Estado").equals("F");
    }

    static LocalDate fecha(String dmy) {
        return dmy.isEmpty() ? LocalDate.MIN : LocalDate.parse(dmy, DMY);
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- request parsing ----

    /** Query string plus the form body (urlencoded or multipart/form-data). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        urlencoded(ex.getRequestURI().getRawQuery(), m);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                m.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            urlencoded(new String(body, StandardCharsets.UTF_8), m);
        }
        return m;
    }

    static void urlencoded(String text, Map<String, String> m) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], el(kv[n + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive((Number) v);
    }

    static JsonArray arr() {
        return new JsonArray();
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
