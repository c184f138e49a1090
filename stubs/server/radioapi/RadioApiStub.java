/*
 * Stand-in for the radios' web service at http://radio-api.example, which can't be had here. It
 * listens on 127.0.0.1 port 80 (stubs/hosts points the host there), keeps its radios in
 * stubs/radios.json and what the apps send it (listeners, chat messages, sessions, clicks,
 * favourites) in memory, and answers each call the apps make from them.
 */
package radioapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class RadioApiStub {
    public static final String HOST = "http://radio-api.example";
    private static RadioApiStub running;

    private HttpServer server;
    private final Map<Integer, JsonObject> radios = new HashMap<>();
    private final Map<String, JsonObject> listeners = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> clicks = new ArrayList<>();
    private final Set<String> favourites = new HashSet<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final AtomicLong streamedBytes = new AtomicLong();
    private int lastSession;

    /** Starts the stand-in once for this class loader and returns it; a stopped one listens again. */
    public static synchronized RadioApiStub start() throws IOException {
        if (running == null) {
            running = new RadioApiStub();
        }
        if (running.server == null) {
            running.listen();
        }
        return running;
    }

    /** Takes the service down, as an unreachable server; what it keeps stays for its next start. */
    public static synchronized void stop() {
        if (running != null && running.server != null) {
            running.server.stop(0);
            running.server = null;
        }
    }

    private RadioApiStub() throws IOException {
        load();
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-api");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets what the apps sent, but the sessions they opened, and reads the radios again. */
    public synchronized void reset() throws IOException {
        listeners.clear();
        messages.clear();
        clicks.clear();
        favourites.clear();
        calls.clear();
        load();
    }

    private void load() throws IOException {
        radios.clear();
        String json = new String(Files.readAllBytes(Paths.get("stubs", "radios.json")), StandardCharsets.UTF_8);
        for (JsonElement radio : new Gson().fromJson(json, JsonObject.class).getAsJsonArray("radios")) {
            JsonObject r = radio.getAsJsonObject();
            radios.put(r.get("id").getAsInt(), r);
            addRadioMessage(r.get("id").getAsInt(), r.get("boas_vindas").getAsString());
        }
    }

    public synchronized List<String> clicks() {
        return new ArrayList<>(clicks);
    }

    public synchronized Map<String, String> sessions() {
        return new HashMap<>(sessions);
    }

    public synchronized JsonObject listener(String email) {
        return listeners.get(email);
    }

    /** How often a call of /app/index.php (its r=) was made. */
    public synchronized int calls(String call) {
        return calls.getOrDefault(call, 0);
    }

    public long streamedBytes() {
        return streamedBytes.get();
    }

    /** The radio writes in its chat. */
    public synchronized void addRadioMessage(int radioId, String text) {
        JsonObject r = radios.get(radioId);
        messages.add(message(radioId, "radio", null, r.get("nomefantasia").getAsString(), text, base(r) + "/logo.png"));
    }

    public synchronized JsonObject radio(int radioId) {
        return radios.get(radioId);
    }

    /** No radio, or the app already has the radio's details of the date it sent: nothing to update. */
    private static boolean upToDate(JsonObject radio, String data) {
        return radio == null || radio.get("data").getAsString().equals(data);
    }

    private static String base(JsonObject radio) {
        return HOST + "/radios/" + radio.get("id").getAsInt();
    }

    private JsonObject message(int radioId, String type, String email, String sender, String text, String avatar) {
        JsonObject m = new JsonObject();
        m.addProperty("app", radioId);
        m.addProperty("tipo_usuario", type);
        m.addProperty("email", email);
        m.addProperty("remetente", sender);
        m.addProperty("mensagem", text);
        m.addProperty("avatar", avatar);
        m.addProperty("data_mensagem", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return m;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/app/index.php")) {
                api(exchange, q.getOrDefault("r", ""), q);
            } else if (path.equals("/webserviceradios/new.php")) {
                json(exchange, dados(q));
            } else if (path.matches("/radios/\\d+/.*")) {
                String[] parts = path.split("/");
                radioFile(exchange, radios.get(Integer.parseInt(parts[2])), parts[3]);
            } else if (path.equals("/avatar.png")) {
                png(exchange, Color.decode("#9E9E9E"), 64, 64);
            } else if (path.equals("/app/creditos.php")) {
                html(exchange, "Créditos", "Aplicativo feito para a rádio.");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized void api(HttpExchange exchange, String call, Map<String, String> q) throws IOException {
        JsonObject radio = radios.get(parseInt(q.get("app")));
        JsonObject answer = new JsonObject();
        calls.merge(call, 1, Integer::sum);
        switch (call) {
            case "webservice/appInfo":
                if (upToDate(radio, q.get("data"))) {
                    answer.addProperty("status", 0);
                } else {
                    answer = appInfo(radio);
                }
                break;
            case "webservice/programacao/programacaomanual":
                answer = programacao(radio, true);
                break;
            case "webservice/programacao/programaAtual":
                answer = programaAtual(radio);
                break;
            case "webservice/sessao/open":
                String id = String.valueOf(++lastSession);
                sessions.put(id, q.get("app") + "|" + q.get("device") + "|" + q.get("latitude") + "|" + q.get("longitude"));
                answer.addProperty("sessionID", id);
                break;
            case "webservice/sessao/evento":
                if (!sessions.containsKey(q.get("sessionID"))) {
                    answer.addProperty("error", "Sessão desconhecida");
                } else {
                    clicks.add(q.get("click"));
                    answer.addProperty("status", 1);
                }
                break;
            case "webservice/ouvintes/cadastroSimples":
                JsonObject listener = new JsonObject();
                for (String key : new String[] {"app", "email", "nome", "ddd", "celular", "imagem", "facebook", "id_device"}) {
                    listener.addProperty(key, q.get(key));
                }
                boolean ok = radio != null && !isEmpty(q.get("email")) && !isEmpty(q.get("nome"));
                if (ok) {
                    listeners.put(q.get("email"), listener);
                }
                answer.addProperty("ouvinte_cadastrado", ok);
                break;
            case "webservice/chat/chatSend":
                JsonObject sender = listeners.get(q.get("email"));
                if (radio == null || sender == null || isEmpty(q.get("mensagem"))) {
                    answer.addProperty("error", "Ouvinte não cadastrado");
                    break;
                }
                String avatar = isEmpty(sender.get("imagem").getAsString()) ? HOST + "/avatar.png" : sender.get("imagem").getAsString();
                messages.add(message(parseInt(q.get("app")), "ouvinte", q.get("email"), sender.get("nome").getAsString(), q.get("mensagem"), avatar));
                answer.addProperty("mensagem", q.get("mensagem"));
                answer.addProperty("ouvinte", sender.get("nome").getAsString());
                answer.addProperty("enviado", true);
                break;
            case "webservice/chat/chatReceive":
                JsonArray list = new JsonArray();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JsonObject m = messages.get(i);
                    boolean mine = m.get("tipo_usuario").getAsString().equals("radio") || String.valueOf(q.get("email")).equals(m.get("email").isJsonNull() ? null : m.get("email").getAsString());
                    if (m.get("app").getAsInt() == parseInt(q.get("app")) && mine) {
                        list.add(m);
                    }
                }
                json(exchange, list);
                return;
            case "webservice/programacao/favoritar":
                String key = q.get("app") + "|" + q.get("dispositivo") + "|" + ("A".equals(q.get("tipo"))
                        ? q.get("nome_programa") + "|" + q.get("dia") : q.get("programacao"));
                if ("1".equals(q.get("favoritar"))) {
                    favourites.add(key);
                } else {
                    favourites.remove(key);
                }
                answer.addProperty("favoritado", favourites.contains(key) ? "1" : "0");
                break;
            default:
                answer.addProperty("error", "Chamada desconhecida: " + call);
        }
        json(exchange, answer);
    }

    private JsonObject appInfo(JsonObject radio) {
        JsonObject info = new JsonObject();
        String base = base(radio);
        info.addProperty("status", 1);
        for (String key : new String[] {"splash_tempo", "nomefantasia", "data", "texto_sms", "textorotativo",
                "compartilhamento", "website", "facebook", "twitter", "streaming", "link_access", "programacao",
                "link_rds", "splash_exibir"}) {
            info.add(key, radio.get(key));
        }
        info.addProperty("cor_app", base + "/cor.png");
        for (String density : new String[] {"mdpi", "hdpi", "xhdpi"}) {
            info.addProperty("logo_" + density, base + "/logo.png");
            info.addProperty("splash_" + density, base + "/splash.png");
        }
        return info;
    }

    /** What DownloadDados reads: only when the date sent differs from the radio's. */
    private synchronized JsonObject dados(Map<String, String> q) {
        JsonObject radio = radios.get(parseInt(q.get("radio")));
        JsonObject answer = new JsonObject();
        if (upToDate(radio, q.get("data"))) {
            answer.addProperty("status", 0);
            return answer;
        }
        answer.addProperty("status", 1);
        for (String key : new String[] {"texto_sms", "nomefantasia", "textorotativo", "compartilhamento", "data"}) {
            answer.add(key, radio.get(key));
        }
        answer.add("corfundo", radio.get("cor"));
        answer.addProperty("logo", base(radio) + "/logo.png");
        return answer;
    }

    /** The week's schedule, one entry a programme and weekday; with dates of this week when manual. */
    private JsonObject programacao(JsonObject radio, boolean withDates) {
        JsonArray list = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        if (radio != null) {
            for (JsonElement e : radio.getAsJsonArray("semana")) {
                JsonObject programme = e.getAsJsonObject();
                for (JsonElement day : programme.getAsJsonArray("Dias")) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("Dia", day.getAsString());
                    entry.addProperty("Idp", programme.get("Idp").getAsString());
                    entry.add("Programa", programme.get("Programa"));
                    entry.add("Inicio", programme.get("Inicio"));
                    entry.add("Final", programme.get("Final"));
                    if (withDates) {
                        Calendar date = Calendar.getInstance();
                        date.add(Calendar.DAY_OF_MONTH, day.getAsInt() - (date.get(Calendar.DAY_OF_WEEK) - 1));
                        entry.addProperty("Data", format.format(date.getTime()));
                    }
                    list.add(entry);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Programacao", list);
        return answer;
    }

    public JsonObject programaAtual(JsonObject radio) {
        Calendar now = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm").format(now.getTime());
        JsonObject answer = new JsonObject();
        // with nothing on air, the same fields, empty
        for (String key : new String[] {"id_prog", "nome_programa", "hora_inicio", "hora_final", "data_inicio"}) {
            answer.addProperty(key, "");
        }
        for (JsonElement e : programacao(radio, false).getAsJsonArray("Programacao")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("Dia").getAsInt() == now.get(Calendar.DAY_OF_WEEK) - 1
                    && time.compareTo(p.get("Inicio").getAsString()) >= 0 && time.compareTo(p.get("Final").getAsString()) < 0) {
                answer.add("id_prog", p.get("Idp"));
                answer.add("nome_programa", p.get("Programa"));
                answer.add("hora_inicio", p.get("Inicio"));
                answer.add("hora_final", p.get("Final"));
                answer.addProperty("data_inicio", new SimpleDateFormat("dd/MM/yyyy").format(now.getTime()));
            }
        }
        return answer;
    }

    /**
     * The song now and next follow the clock: each song of the playlist plays for four minutes.
     * With an empty playlist nothing plays, and the answer has no songs.
     */
    public JsonObject rds(JsonObject radio) {
        JsonArray playlist = radio.getAsJsonArray("playlist");
        Calendar now = Calendar.getInstance();
        int slot = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 4;
        JsonObject answer = new JsonObject();
        for (String key : playlist.size() == 0 ? new String[0] : new String[] {"musica_play", "musica_next"}) {
            JsonObject song = playlist.get(slot++ % playlist.size()).getAsJsonObject().deepCopy();
            song.addProperty("break", "0");
            answer.add(key, song);
        }
        return answer;
    }

    private void radioFile(HttpExchange exchange, JsonObject radio, String file) throws IOException {
        if (radio == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = radio.get("nomefantasia").getAsString();
        Color colour = Color.decode(radio.get("cor").getAsString());
        switch (file) {
            case "programacao":
                json(exchange, programacao(radio, false));
                break;
            case "rds":
                json(exchange, rds(radio));
                break;
            case "logo.png":
                png(exchange, colour.brighter(), 128, 128);
                break;
            case "splash.png":
                png(exchange, colour.darker(), 320, 480);
                break;
            case "cor.png":
                png(exchange, colour, 4, 4);
                break;
            case "stream":
                stream(exchange);
                break;
            default:
                html(exchange, name, file);
        }
    }

    /** An endless byte stream, as a radio's: it ends when the player hangs up. */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/aacp");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[2048];
        try {
            while (true) {
                out.write(chunk);
                out.flush();
                streamedBytes.addAndGet(chunk.length);
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the player hung up
        }
    }

    private void png(HttpExchange exchange, Color colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private void html(HttpExchange exchange, String title, String text) throws IOException {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
