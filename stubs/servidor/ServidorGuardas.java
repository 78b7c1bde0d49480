// Stand-in for the Guardas SOAP 1.1 web service (namespace "dornenor.guardas/"): a JDK HTTP server that
// answers every call the app makes from an in-memory state seeded from a plain text data file
// (stubs/servidor/datos.txt). What the app writes is what it later reads.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorGuardas {
    static final String DMYHM = "dd/MM/yyyy HH:mm", XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final long MIN = 60000L, HORA = 3600000L;
    static final List<String> METODOS = Arrays.asList("login", "getHidrantesv3", "getHydrantDataV2", "setLocation",
            "forceCommunication", "resetConfig", "requestStatus", "getAddonsv2", "setAddonsv2", "getRiegosHidrantePage",
            "cancel", "sendSMS", "resend", "getUriegos", "crearPeticion", "crearProgramaRiego", "getValvulas",
            "ejecutarManiobra", "getManual", "setManual", "getIntercambioPage", "getTransductors",
            "getHistoricoAlimentacion", "getCaudalesEntreFechas", "getStationInfo", "getOPCView", "getMantainmentv4",
            "sendMantainmentv4", "registroClientev2");
    static final List<String> SIN_TOKEN = Arrays.asList("login", "getManual", "getStationInfo", "getOPCView");
    // Reply to an unknown token for calls whose caller reads a code; the other calls answer a SOAP Fault.
    static final Map<String, String> MAL_USUARIO = new HashMap<>();
    static {
        for (String s : ("setLocation=false forceCommunication=401 resetConfig=401 requestStatus=401 setAddonsv2=-1 "
                + "cancel=0 sendSMS=0 resend=0 crearPeticion=0 crearProgramaRiego=0 ejecutarManiobra=0 setManual=0 "
                + "sendMantainmentv4=-1 registroClientev2=0").split(" ")) {
            MAL_USUARIO.put(s.split("=")[0], s.split("=")[1]);
        }
    }

    static class Usuario { String login, clave, token, tipo, nombre; }
    static class Hidrante {
        int id, recibido, tiempoManual, tarjeta;
        String nombre, sector, tipo, com, valvPrincipal = "";
        boolean conectado, contrato, terciario, manual, detPos, contador, presostato, mariposa, aguja, ev;
        double lat, lng;
        long ultimaCom;
        double[] bateria;
        Set<String> contadores = new LinkedHashSet<>(), transductores = new LinkedHashSet<>();
    }
    static class Unidad { int id, hid; String nombre, regante, udr, movil, fijo, parcela, poligono, cultivo; double caudal, ha; }
    static class Riego { int id, hid, estado = 1, com; long ini, fin; boolean cancelado; Unidad u; }
    static class Valvula { int id, hid; String nombre; boolean abierta, confirmada; }
    static class Transductor { int id, hid; String nombre; double[] perfil; }
    static class Mensaje { int hid; long fecha; String codigo, dato, dirigido, ack; }
    static class Estacion { String nombre; List<String> sectores; double presion, aspiracion, base; }
    static class Informe {
        String fecha = "--", sim = "", obs = "";
        int contador, tipo;
        boolean drain, unmount, connected, pending;
        boolean[] tipos = new boolean[13];
        byte[] foto1, foto2;
    }
    static class Fallo extends RuntimeException { Fallo(String m) { super(m); } }
    static final class Xml { final String s; Xml(String s) { this.s = s; } }

    private final int port;
    private HttpServer server;
    final List<Usuario> usuarios = new ArrayList<>();
    final Map<Integer, Hidrante> hidrantes = new LinkedHashMap<>();
    final Map<Integer, Unidad> unidades = new LinkedHashMap<>();
    final List<Riego> riegos = new ArrayList<>();
    final Map<Integer, Valvula> valvulas = new LinkedHashMap<>();
    final List<Transductor> transductores = new ArrayList<>();
    final List<Mensaje> mensajes = new ArrayList<>();
    final List<Estacion> estaciones = new ArrayList<>();
    final Map<String, String[]> puertos = new HashMap<>();
    final Map<Integer, Informe> informes = new HashMap<>();
    final Map<String, String> dispositivos = new HashMap<>();
    int numInformes;

    public ServidorGuardas(int port, String dataFile) {
        this.port = port;
        try {
            cargar(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        ServidorGuardas s = new ServidorGuardas(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/servidor/datos.txt");
        s.start();
        System.out.println("Servidor de guardas en " + s.getUrl());
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::atender);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/guardas.asmx";
    }

    /** The photos kept with a hydrant's last report (photo1, photo2), or null when it has none. */
    public byte[][] getFotos(int hidrante) {
        Informe i = informes.get(hidrante);
        return i == null ? null : new byte[][]{i.foto1, i.foto2};
    }

    /** What a device registered for push ("login;key;version"), or null when it has not registered. */
    public String getDispositivo(String idDispositivo) {
        return dispositivos.get(idDispositivo);
    }

    // ---------------------------------------------------------------- data file

    void cargar(String dataFile) throws IOException {
        long ahora = System.currentTimeMillis();
        for (String linea : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (linea.trim().isEmpty() || linea.startsWith("#")) continue;
            String[] f = linea.split(";", -1);
            switch (f[0]) {
                case "usuario": {
                    Usuario u = new Usuario();
                    u.login = f[1]; u.clave = f[2]; u.token = f[3]; u.tipo = f[4]; u.nombre = f[5];
                    usuarios.add(u);
                    break;
                }
                case "hidrante": {
                    Hidrante h = new Hidrante();
                    h.id = num(f[1]); h.nombre = f[2]; h.sector = f[3]; h.tipo = f[4]; h.com = f[5];
                    h.conectado = bool(f[6]); h.recibido = num(f[7]);
                    h.lat = Double.parseDouble(f[8]); h.lng = Double.parseDouble(f[9]);
                    h.contrato = bool(f[10]); h.terciario = bool(f[11]); h.tarjeta = num(f[12]);
                    h.ultimaCom = ahora - num(f[13]) * MIN; h.manual = bool(f[14]); h.tiempoManual = num(f[15]);
                    h.detPos = bool(f[16]); h.contador = bool(f[17]); h.presostato = bool(f[18]);
                    hidrantes.put(h.id, h);
                    break;
                }
                case "unidad": {
                    Unidad u = new Unidad();
                    u.id = num(f[1]); u.hid = num(f[2]); u.nombre = f[3]; u.regante = f[4]; u.udr = f[5]; u.movil = f[6];
                    u.fijo = f[7]; u.parcela = f[8]; u.poligono = f[9]; u.cultivo = f[10];
                    u.caudal = Double.parseDouble(f[11]); u.ha = Double.parseDouble(f[12]);
                    unidades.put(u.id, u);
                    break;
                }
                case "riego": {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, num(f[3]));
                    if (!f[4].equals("ahora")) c.set(Calendar.HOUR_OF_DAY, num(f[4].split(":")[0]));
                    c.set(Calendar.MINUTE, f[4].equals("ahora") ? 0 : num(f[4].split(":")[1]));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    Riego r = nuevoRiego(c.getTimeInMillis(), num(f[5]), unidades.get(num(f[2])), num(f[1]));
                    r.estado = num(f[6]);
                    r.com = num(f[7]);
                    break;
                }
                case "valvula": {
                    Valvula v = new Valvula();
                    v.id = num(f[1]); v.hid = num(f[2]); v.nombre = f[3]; v.abierta = bool(f[4]); v.confirmada = bool(f[5]);
                    valvulas.put(v.id, v);
                    break;
                }
                case "transductor": {
                    Transductor t = new Transductor();
                    t.id = num(f[1]); t.hid = num(f[2]); t.nombre = f[3]; t.perfil = perfil(f[4]);
                    transductores.add(t);
                    break;
                }
                case "bateria":
                    hidrantes.get(num(f[1])).bateria = perfil(f[2]);
                    break;
                case "mensaje": {
                    Mensaje m = new Mensaje();
                    m.hid = num(f[1]); m.fecha = ahora - num(f[2]) * MIN; m.codigo = f[3]; m.dato = f[4];
                    m.dirigido = f[5]; m.ack = f[6];
                    mensajes.add(m);
                    break;
                }
                case "estacion": {
                    Estacion e = new Estacion();
                    e.nombre = f[1]; e.sectores = lista(f[2]); e.presion = Double.parseDouble(f[3]);
                    e.aspiracion = Double.parseDouble(f[4]); e.base = Double.parseDouble(f[5]);
                    estaciones.add(e);
                    break;
                }
                case "puertos":
                    puertos.put(f[1], f[2].split("#"));
                    break;
                case "addon": {
                    Hidrante h = hidrantes.get(num(f[1]));
                    h.mariposa = bool(f[2]); h.aguja = bool(f[3]); h.ev = bool(f[4]); h.valvPrincipal = f[5];
                    h.contadores.addAll(lista(f[6]));
                    h.transductores.addAll(lista(f[7]));
                    break;
                }
                case "mantenimiento": {
                    Informe i = new Informe();
                    i.fecha = f[2]; i.contador = num(f[3]); i.sim = f[4]; i.tipo = num(f[5]); i.obs = f[6];
                    tipos(f[7], i.tipos);
                    i.drain = bool(f[8]); i.unmount = bool(f[9]); i.connected = bool(f[10]); i.pending = bool(f[11]);
                    informes.put(num(f[1]), i);
                    break;
                }
                default:
                    throw new IOException("Línea desconocida: " + linea);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP and SOAP

    void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String xml;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element cuerpo = (Element) fabrica.newDocumentBuilder()
                    .parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
            Map<String, String> p = new LinkedHashMap<>();
            Element llamada = null;
            for (Node n = cuerpo.getFirstChild(); n != null && llamada == null; n = n.getNextSibling()) {
                if (n instanceof Element) llamada = (Element) n;
            }
            for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    boolean nulo = "true".equals(((Element) n).getAttributeNS(XSI, "null")) || "true".equals(((Element) n).getAttributeNS(XSI, "nil"));
                    p.put(n.getLocalName(), nulo ? null : n.getTextContent());
                }
            }
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            String m = accion == null ? llamada.getLocalName() : accion.replace("\"", "");
            m = m.substring(m.lastIndexOf('/') + 1);
            Object r = responder(m, p);
            xml = "<" + m + "Response xmlns=\"dornenor.guardas/\"><" + m + "Result>"
                    + (r instanceof Xml ? ((Xml) r).s : esc(r)) + "</" + m + "Result></" + m + "Response>";
        } catch (Exception e) {
            codigo = 500;
            String msg = e instanceof Fallo ? e.getMessage() : e.toString();
            xml = "<soap:Fault><faultcode>soap:" + (e instanceof Fallo ? "Client" : "Server")
                    + "</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault>";
        }
        byte[] b = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + xml
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    Object responder(String m, Map<String, String> p) {
        if (!METODOS.contains(m)) throw new Fallo("Método desconocido: " + m);
        Usuario u = null;
        if (!SIN_TOKEN.contains(m)) {
            String t = p.containsKey("userToken") ? p.get("userToken") : p.get("token");
            for (Usuario x : usuarios) if (x.token.equals(t)) u = x;
            if (u == null) {
                if (MAL_USUARIO.containsKey(m)) return MAL_USUARIO.get(m);
                throw new Fallo("Usuario incorrecto");
            }
        }
        long ahora = System.currentTimeMillis();
        switch (m) {
            case "login":
                for (Usuario x : usuarios) {
                    if (x.login.equals(p.get("user")) && x.clave.equals(p.get("password"))) {
                        return c("token", x.token, "tipo", x.tipo);
                    }
                }
                return "";
            case "getHidrantesv3": {
                int filtro = ent(p, "filtrado");
                List<String> sectores = lista(p.get("sectores"));
                List<Xml> l = new ArrayList<>();
                for (Hidrante h : hidrantes.values()) {
                    if (!sectores.isEmpty() && !sectores.contains(h.sector)) continue;
                    int regando = regando(h, ahora), alarma = alarma(h);
                    boolean riega = regando == 1 || regando == 2 || regando == 4;
                    boolean bajaBateria = valor(h.bateria, h.ultimaCom) < 11.5;
                    // Status filter index (R.array.filtrados): 0 all, 1 irrigating, 2 not irrigating,
                    // 3 with alarm, 4 without communication, 5 low battery; any other index (10) all.
                    boolean[] pasa = {true, riega, !riega, alarma == 2 || regando >= 2, !h.conectado, bajaBateria};
                    if (filtro >= 0 && filtro < pasa.length && !pasa[filtro]) continue;
                    List<Xml> hoy = new ArrayList<>();
                    long dia = inicioDia(ahora);
                    for (Riego r : riegosDe(h.id)) {
                        if (r.ini < dia + 24 * HORA && r.fin > dia) hoy.add(c("riego", riego(r, ahora)));
                    }
                    String presion = presion(h);
                    boolean pendiente = false;
                    for (Valvula v : valvulas.values()) pendiente |= v.hid == h.id && !v.confirmada;
                    l.add(c("hidrante", c("id", h.id, "nombre", h.nombre, "sector", h.sector, "tipo", h.tipo,
                            "comunicacion", h.com, "conectado", h.conectado, "regando", regando, "presion", presion,
                            "fechaPresion", presion.equals("---") ? "---" : fecha(DMYHM, h.ultimaCom),
                            "recibido", h.recibido, "alarmaPresion", alarma, "estadoBateria", bajaBateria ? -1 : 0,
                            "ultimaHora", fecha("HH:mm", h.ultimaCom), "lat", h.lat, "lng", h.lng,
                            "contratoPresion", h.contrato, "terciario", h.terciario, "riegos", junta(hoy),
                            "bateria", dos(valor(h.bateria, h.ultimaCom)) + " V", "manual", h.manual,
                            "tiempo", h.tiempoManual / 60, "pendiente", pendiente)));
                }
                return junta(l);
            }
            case "getHydrantDataV2": {
                Hidrante h = hidrante(p, "hydrantId");
                String f = fecha(DMYHM, h.ultimaCom), presion = presion(h);
                int regando = regando(h, ahora);
                return c("idTarjeta", h.tarjeta, "bateria", dos(valor(h.bateria, h.ultimaCom)) + " V", "fechaBateria", f,
                        "presion", presion.equals("---") ? presion : presion + " bar", "fechaPresion", f,
                        "detectorPosicion", h.detPos, "fechaDetector", f, "contador", h.contador, "fechaContador", f,
                        "presostato", h.presostato, "fechaPresostato", f,
                        "detectorFlujo", regando == 1 || regando == 2 || regando == 4, "fechaFlujo", f,
                        "lat", h.lat, "lng", h.lng,
                        "puertoContador", h.contadores.isEmpty() ? "--" : h.contadores.iterator().next());
            }
            case "setLocation": {
                Hidrante h = hidrantes.get(ent(p, "deviceId"));
                if (h == null) return false;
                try {
                    double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lon"));
                    h.lat = lat;
                    h.lng = lng;
                } catch (RuntimeException e) {
                    return false;
                }
                anotar(h.id, "POSICION", h.lat + "," + h.lng);
                return true;
            }
            case "forceCommunication":
            case "resetConfig":
            case "requestStatus": {
                Hidrante h = hidrantes.get(ent(p, "hydrantId"));
                if (h == null) return 404;
                anotar(h.id, m.equals("forceCommunication") ? "FORZAR COM" : m.equals("resetConfig") ? "RESET CONFIG"
                        : "PETICION ESTADO", "-");
                // A connected device answers at once (a forced communication also confirms the valve orders);
                // otherwise, and after a reset, the order stays sent but not received.
                boolean responde = h.conectado && !m.equals("resetConfig");
                h.recibido = responde ? 2 : 0;
                if (responde) h.ultimaCom = ahora;
                for (Valvula v : valvulas.values()) v.confirmada |= responde && m.equals("forceCommunication") && v.hid == h.id;
                return 200;
            }
            case "getAddonsv2": {
                Hidrante h = hidrante(p, "hydrant_id");
                return c("butterfly_valve", h.mariposa, "needle_valve", h.aguja, "ev_aquactiva", h.ev,
                        "valves", puertos("valvula", Collections.singleton(h.valvPrincipal)),
                        "counters", puertos("contador", h.contadores),
                        "transductors", puertos("transductor", h.transductores));
            }
            case "setAddonsv2": {
                Hidrante h = hidrantes.get(ent(p, "hydrant_id"));
                List<String> cont = lista(p.get("counters")), trans = lista(p.get("transductors"));
                if (h == null || !Arrays.asList(puertos.get("valvula")).contains(p.get("main_valve"))
                        || !Arrays.asList(puertos.get("contador")).containsAll(cont)
                        || !Arrays.asList(puertos.get("transductor")).containsAll(trans)) return 0;
                h.mariposa = bool(p.get("butterfly_valve"));
                h.aguja = bool(p.get("needle_valve"));
                h.ev = bool(p.get("ev_aquactiva"));
                h.valvPrincipal = p.get("main_valve");
                h.contadores = new LinkedHashSet<>(cont);
                h.transductores = new LinkedHashSet<>(trans);
                anotar(h.id, "CONFIG ANADIDOS", h.valvPrincipal);
                return 1;
            }
            case "getRiegosHidrantePage": {
                // Day groups in date order, 7 more on each page; a page holds the earlier ones too.
                Map<String, List<Xml>> dias = new LinkedHashMap<>();
                for (Riego r : riegosDe(ent(p, "idHidrante"))) {
                    String d = new SimpleDateFormat("EEEE dd/MM/yyyy", new Locale("es", "ES")).format(new Date(r.ini));
                    if (!dias.containsKey(d) && dias.size() == 7 * (Math.max(0, ent(p, "pageNumber")) + 1)) break;
                    if (!dias.containsKey(d)) dias.put(d, new ArrayList<Xml>());
                    dias.get(d).add(c("riego", riego(r, ahora)));
                }
                List<Xml> l = new ArrayList<>();
                for (String d : dias.keySet()) l.add(c("dia", c("titulo", d, "fecha", d.substring(d.length() - 10), "riegos", junta(dias.get(d)))));
                return junta(l);
            }
            case "cancel":
            case "sendSMS":
            case "resend": {
                Riego r = null;
                for (Riego x : riegos) if (x.id == ent(p, "idConcesion") && !x.cancelado) r = x;
                if (r == null || estado(r, ahora) == 0 || (m.equals("sendSMS") && r.u.movil.equals("0"))) return 0;
                if (m.equals("cancel")) r.cancelado = true;
                if (m.equals("resend")) r.com = 0;
                anotar(r.hid, m.equals("cancel") ? "BORRAR RIEGO" : m.equals("resend") ? "REENVIO RIEGO" : "SMS",
                        m.equals("sendSMS") ? r.u.movil : r.u.udr + " " + fecha(DMYHM, r.ini));
                return 1;
            }
            case "getUriegos": {
                List<Xml> l = new ArrayList<>();
                for (Unidad x : unidades.values()) {
                    if (x.hid == ent(p, "idHidrante")) l.add(c("unidad", c("id", x.id, "nombre", x.nombre, "regante", x.regante, "udr", x.udr)));
                }
                return junta(l);
            }
            case "crearPeticion":
            case "crearProgramaRiego": {
                // 0 error (user may not create, unknown valve), -1 too soon (or unknown unit), -2 overlap.
                boolean programa = m.equals("crearProgramaRiego");
                Unidad un = programa ? null : unidades.get(ent(p, "idUriego"));
                Valvula v = programa ? valvulas.get(ent(p, "idValvula")) : null;
                if (!u.tipo.equals("1") || ent(p, "duration") <= 0 || (programa && (v == null || v.hid != ent(p, "idHidrangte")))) return 0;
                if (un == null && !programa) return -1;
                int hid = programa ? v.hid : un.hid;
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(ent(p, "yearI"), ent(p, "mesI") - 1, ent(p, "diaI"), ent(p, "horaI"), programa ? ent(p, "minI") : 0);
                long ini = c.getTimeInMillis(), fin = ini + ent(p, "duration") * MIN;
                if (ini < ahora + 10 * MIN) return -1;
                for (Riego r : riegosDe(hid)) if (r.ini < fin && ini < r.fin) return -2;
                if (programa) {
                    // A program waters through a valve: the user, the valve and the flow of the hydrant's first unit.
                    un = new Unidad();
                    for (Unidad x : unidades.values()) if (x.hid == hid && un.ha == 0) { un.caudal = x.caudal; un.ha = x.ha; }
                    un.hid = hid; un.regante = u.nombre; un.movil = un.fijo = "0"; un.parcela = un.poligono = "-";
                    un.udr = v.nombre; un.cultivo = "Programa " + ent(p, "numPrograma");
                }
                Riego r = nuevoRiego(ini, ent(p, "duration"), un, 0);
                anotar(hid, programa ? "PROGRAMA" : "PETICION", un.udr + " " + fecha(DMYHM, r.ini));
                return r.id;
            }
            case "getValvulas": {
                List<Xml> l = new ArrayList<>();
                for (Valvula v : valvulas.values()) {
                    if (v.hid == ent(p, "idHidrante")) {
                        l.add(c("valvula", c("id", v.id, "nombre", v.nombre, "abierta", v.abierta, "confirmada", v.confirmada)));
                    }
                }
                return junta(l);
            }
            case "ejecutarManiobra": {
                Valvula v = valvulas.get(ent(p, "idValvula"));
                int orden = ent(p, "order");
                if (v == null || (orden != 0 && orden != 1)) return 0;
                v.abierta = orden == 1;
                v.confirmada = false;
                anotar(v.hid, orden == 1 ? "ABRIR" : "CERRAR", v.nombre);
                return 1;
            }
            case "getManual": {
                Hidrante h = hidrante(p, "hydrantId");
                return c("isManual", h.manual, "time", h.tiempoManual);
            }
            case "setManual": {
                Hidrante h = hidrantes.get(ent(p, "hydrantId"));
                if (h == null) return 0;
                h.manual = bool(p.get("isManual"));
                h.tiempoManual = ent(p, "time");
                anotar(h.id, "MANUAL", h.manual ? h.tiempoManual / 60 + " min" : "OFF");
                return 1;
            }
            case "getIntercambioPage": {
                Hidrante h = hidrantes.get(ent(p, "idHidrante"));
                List<Mensaje> ms = new ArrayList<>();
                for (Mensaje x : mensajes) if (h != null && x.hid == h.id) ms.add(0, x);
                ms.sort((a, b) -> Long.compare(b.fecha, a.fecha));
                List<Xml> l = new ArrayList<>();
                for (Mensaje x : ms.subList(0, Math.min(ms.size(), 20 * Math.max(1, ent(p, "pageNumber"))))) {
                    l.add(c("intercambio", c("nomTarjeta", h.tarjeta, "codigo", x.codigo, "dato", x.dato,
                            "dirigido", x.dirigido, "ack", x.ack, "fecha", fecha(DMYHM, x.fecha))));
                }
                return junta(l);
            }
            case "getTransductors": {
                // Readings every 2 minutes from the requested hour:00 up to now (both charts' grids).
                Hidrante h = hidrantes.get(ent(p, "hydrantId"));
                long ini = inicio(p, "hourInit", "dayInit", "monthInit", "yearInit"), fin = ini + ent(p, "duration") * HORA;
                List<Xml> l = new ArrayList<>();
                for (Transductor t : transductores) {
                    if (h == null || t.hid != h.id) continue;
                    List<Xml> lecturas = new ArrayList<>();
                    for (long x : h.contrato && t.perfil != null ? rejilla(ini, Math.min(fin, ahora), 2) : new ArrayList<Long>()) {
                        lecturas.add(c("lectura", c("fecha", fecha(DMYHM, x), "presion", dos(valor(t.perfil, x)), "dibujar", 1)));
                    }
                    l.add(c("transductor", c("id", t.id, "nombre", t.nombre, "contrato", h.contrato, "presiones", junta(lecturas))));
                }
                return junta(l);
            }
            case "getHistoricoAlimentacion": {
                Hidrante h = hidrante(p, "idHidrante");
                long ini = inicio(p, "horaI", "diaI", "mesI", "yearI"), fin = ini + ent(p, "duracion") * HORA;
                if (!h.contrato) return c("alimentacion", c("fecha", fecha(DMYHM, ini), "valor", -1, "dibujar", 0));
                List<Xml> l = new ArrayList<>();
                for (long x : rejilla(ini, Math.min(fin, ahora), 10)) {
                    l.add(c("alimentacion", c("fecha", fecha(DMYHM, x), "valor", dos(valor(h.bateria, x)), "dibujar", 1)));
                }
                return junta(l);
            }
            case "getCaudalesEntreFechas": {
                long ini = inicio(p, "horaI", "diaI", "mesI", "yearI");
                List<Xml> l = new ArrayList<>();
                for (long x : rejilla(ini, ini + ent(p, "duracion") * HORA, 60)) {
                    long consumo = x < ahora ? Math.round(caudal(Collections.singleton(ent(p, "idHidrante")), x, x + HORA)) : 0;
                    l.add(c("consumo", c("fecha", fecha(DMYHM, x), "consumo", consumo)));
                }
                return junta(l);
            }
            case "getStationInfo": {
                long ini = inicio(p, "hourInit", "dayInit", "monthInit", "yearInit");
                List<Xml> l = new ArrayList<>();
                for (Estacion s : estaciones) {
                    List<Xml> caudales = new ArrayList<>();
                    for (long x : rejilla(ini, ini + ent(p, "duration") * HORA, 60)) {
                        double v = x < ahora ? s.base + caudal(hidrantesDe(s), x, x + HORA) : 0;
                        caudales.add(c("caudal", c("date", fecha(DMYHM, x), "value", uno(v))));
                    }
                    l.add(c("estacion", c("name", s.nombre, "caudals", junta(caudales))));
                }
                return junta(l);
            }
            case "getOPCView": {
                List<Xml> l = new ArrayList<>();
                long dia = inicioDia(ahora);
                for (Estacion s : estaciones) {
                    Set<Integer> pedidos = new HashSet<>(), regando = new HashSet<>(), hs = hidrantesDe(s);
                    long primero = Long.MAX_VALUE, ultimo = 0;
                    for (Riego r : riegos) {
                        if (r.cancelado || !hs.contains(r.hid) || r.ini >= dia + 24 * HORA || r.fin <= dia) continue;
                        pedidos.add(r.hid);
                        if (r.ini <= ahora && ahora < r.fin) regando.add(r.hid);
                        primero = Math.min(primero, r.ini);
                        ultimo = Math.max(ultimo, r.fin);
                    }
                    double teorico = caudal(hs, ahora, ahora + 1) * HORA;
                    l.add(c("estacion", c("sector", s.nombre, "fecha", fecha("dd/MM/yyyy", ahora),
                            "hInicio", pedidos.isEmpty() ? "--:--" : fecha("HH:mm", primero),
                            "hFin", pedidos.isEmpty() ? "--:--" : fecha("HH:mm", ultimo),
                            "caudalTeorico", uno(teorico), "caudalReal", uno(s.base + teorico),
                            "hidrantesPedidos", pedidos.size(), "hidrantesRegando", regando.size(),
                            "presion", dos(s.presion), "aspiracion", dos(s.aspiracion), "fechaOPC", fecha(DMYHM, ahora))));
                }
                return junta(l);
            }
            case "getMantainmentv4": {
                Hidrante h = hidrante(p, "hydrantId");
                Informe i = informes.containsKey(h.id) ? informes.get(h.id) : new Informe();
                List<Boolean> tipos = new ArrayList<>();
                for (boolean b : i.tipos) tipos.add(b);
                return c("counter", i.contador, "SIM", i.sim, "drain", i.drain, "unmount", i.unmount, "pending", i.pending,
                        "date", i.fecha, "observations", i.obs, "types", hojas("boolean", tipos));
            }
            case "sendMantainmentv4": {
                Hidrante h = hidrantes.get(ent(p, "hydrantId"));
                Informe i = new Informe();
                try {
                    i.contador = Integer.parseInt(p.get("counter").trim());
                } catch (RuntimeException e) {
                    return 0;
                }
                if (h == null) return 0;
                i.fecha = txt(p, "date"); i.sim = txt(p, "sim"); i.tipo = ent(p, "mantainment"); i.obs = txt(p, "observations");
                // "" means the types dialog was not used: the last report's types stay.
                if ("".equals(p.get("types")) && informes.containsKey(h.id)) i.tipos = informes.get(h.id).tipos.clone();
                tipos(p.get("types"), i.tipos);
                i.drain = bool(p.get("drain")); i.unmount = bool(p.get("unmount"));
                i.connected = bool(p.get("connected")); i.pending = bool(p.get("pending"));
                i.foto1 = foto(p.get("photo1"));
                i.foto2 = foto(p.get("photo2"));
                informes.put(h.id, i);
                return ++numInformes;
            }
            case "registroClientev2": {
                String id = p.get("idDispositivo"), clave = p.get("clave");
                if (id == null || clave == null || clave.isEmpty()) return 0;
                dispositivos.put(id, u.login + ";" + clave + ";" + p.get("numVersion"));
                return 1;
            }
            default:
                throw new Fallo("Método desconocido: " + m);
        }
    }

    // ---------------------------------------------------------------- state helpers

    Riego nuevoRiego(long ini, int minutos, Unidad u, int id) {
        Riego r = new Riego();
        r.id = Math.max(id, 1);
        for (Riego x : riegos) if (id == 0) r.id = Math.max(r.id, x.id + 1);
        r.hid = u.hid; r.ini = ini; r.fin = ini + minutos * MIN; r.u = u;
        riegos.add(r);
        return r;
    }

    List<Riego> riegosDe(int hid) {
        List<Riego> l = new ArrayList<>();
        for (Riego r : riegos) if (r.hid == hid && !r.cancelado) l.add(r);
        l.sort((a, b) -> Long.compare(a.ini, b.ini));
        return l;
    }

    // 0 past, 1 coming, 2 irrigating now; 3 and 4 (errors from the data) stay.
    static int estado(Riego r, long ahora) {
        return r.estado == 3 || r.estado == 4 ? r.estado : r.fin <= ahora ? 0 : r.ini <= ahora ? 2 : 1;
    }

    Xml riego(Riego r, long ahora) {
        long m3 = Math.round(r.u.caudal * (r.fin - r.ini) / HORA);
        return c("idConcesion", r.id, "inicio", fecha(DMYHM, r.ini), "fin", fecha(DMYHM, r.fin),
                "duracion", Math.round((r.fin - r.ini) / (double) HORA), "consumo", m3,
                "aportacion", dos(r.u.ha > 0 ? m3 / (r.u.ha * 10) : 0), "estado", estado(r, ahora), "regante", r.u.regante,
                "movil", r.u.movil, "fijo", r.u.fijo, "parcela", r.u.parcela, "poligono", r.u.poligono, "udr", r.u.udr,
                "comStatus", r.com, "cultivo", r.u.cultivo);
    }

    // 0 idle, 1 irrigating, 2 irrigating with an orange (3) error, 4 irrigating with a red (4) error, 3 idle with error.
    int regando(Hidrante h, long ahora) {
        boolean riega = false, e3 = false, e4 = false;
        long dia = inicioDia(ahora);
        for (Riego r : riegosDe(h.id)) {
            riega |= r.ini <= ahora && ahora < r.fin && r.estado < 3;
            if (r.ini < dia + 24 * HORA && r.fin > dia) {
                e3 |= r.estado == 3;
                e4 |= r.estado == 4;
            }
        }
        for (Valvula v : valvulas.values()) riega |= v.hid == h.id && v.abierta;
        return riega ? (e4 ? 4 : e3 ? 2 : 1) : (e3 || e4 ? 3 : 0);
    }

    // Pressure of the hydrant's first transductor at its last communication, "---" without contract.
    String presion(Hidrante h) {
        for (Transductor t : transductores) if (h.contrato && t.hid == h.id) return dos(valor(t.perfil, h.ultimaCom));
        return "---";
    }

    int alarma(Hidrante h) {
        String p = presion(h);
        return !p.equals("---") && Double.parseDouble(p) < 2 ? 2 : 0;
    }

    Set<Integer> hidrantesDe(Estacion s) {
        Set<Integer> l = new HashSet<>();
        for (Hidrante h : hidrantes.values()) if (s.sectores.contains(h.sector)) l.add(h.id);
        return l;
    }

    // m3 flowing through the given hydrants between a and b (ms), from the irrigations' unit flows.
    double caudal(Collection<Integer> hids, long a, long b) {
        double m3 = 0;
        for (Riego r : riegos) {
            if (!r.cancelado && hids.contains(r.hid)) m3 += r.u.caudal * Math.max(0, Math.min(b, r.fin) - Math.max(a, r.ini)) / HORA;
        }
        return m3;
    }

    void anotar(int hid, String codigo, String dato) {
        Mensaje m = new Mensaje();
        m.hid = hid; m.fecha = System.currentTimeMillis(); m.codigo = codigo; m.dato = dato; m.dirigido = "SISTEMA"; m.ack = "0";
        mensajes.add(m);
    }

    Hidrante hidrante(Map<String, String> p, String k) {
        Hidrante h = hidrantes.get(ent(p, k));
        if (h == null) throw new Fallo("Hidrante desconocido: " + p.get(k));
        return h;
    }

    Xml puertos(String tipo, Collection<String> usados) {
        List<Boolean> u = new ArrayList<>();
        for (String s : puertos.get(tipo)) u.add(usados.contains(s));
        return c("ports", hojas("string", Arrays.asList(puertos.get(tipo))), "used", hojas("boolean", u));
    }

    // ---------------------------------------------------------------- values, dates, XML

    static int num(String s) { return Integer.parseInt(s.trim()); }
    static int ent(Map<String, String> p, String k) {
        if (p.get(k) == null) throw new Fallo("Falta el parámetro " + k);
        return num(p.get(k));
    }
    static boolean bool(String s) { return Boolean.parseBoolean(s); }
    static String txt(Map<String, String> p, String k) { return p.get(k) == null ? "" : p.get(k); }
    static String dos(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static String uno(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    static byte[] foto(String s) { return s == null || s.isEmpty() ? null : Base64.getMimeDecoder().decode(s); }

    static List<String> lista(String s) {
        List<String> l = new ArrayList<>();
        for (String x : (s == null ? "" : s).split("#")) if (!x.isEmpty()) l.add(x);
        return l;
    }

    static void tipos(String s, boolean[] tipos) {
        if (s == null || s.isEmpty()) return;
        Arrays.fill(tipos, false);
        for (String x : lista(s)) if (num(x) >= 0 && num(x) < tipos.length) tipos[num(x)] = true;
    }

    static double[] perfil(String s) {
        List<String> l = lista(s);
        if (l.isEmpty()) return null;
        double[] v = new double[24];
        for (int i = 0; i < 24; i++) v[i] = Double.parseDouble(l.get(i));
        return v;
    }

    // Daily profile (24 hourly values) interpolated at the time t.
    static double valor(double[] perfil, long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int h = c.get(Calendar.HOUR_OF_DAY);
        return perfil[h] + (perfil[(h + 1) % 24] - perfil[h]) * c.get(Calendar.MINUTE) / 60.0;
    }

    static long inicio(Map<String, String> p, String hora, String dia, String mes, String anio) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(ent(p, anio), ent(p, mes) - 1, ent(p, dia), ent(p, hora), 0);
        return c.getTimeInMillis();
    }

    static long inicioDia(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // Times from ini (inclusive) to fin (exclusive) every paso minutes, stepped as the app's labels are.
    static List<Long> rejilla(long ini, long fin, int paso) {
        List<Long> l = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (c.setTimeInMillis(ini); c.getTimeInMillis() < fin; c.add(Calendar.MINUTE, paso)) l.add(c.getTimeInMillis());
        return l;
    }

    static String fecha(String patron, long t) { return new SimpleDateFormat(patron, Locale.ROOT).format(new Date(t)); }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Children <name>value</name> from name/value pairs; an Xml value is put in as it is.
    static Xml c(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append('<').append(kv[i]).append('>').append(kv[i + 1] instanceof Xml ? ((Xml) kv[i + 1]).s : esc(kv[i + 1]))
                    .append("</").append(kv[i]).append('>');
        }
        return new Xml(b.toString());
    }

    static Xml junta(List<Xml> l) {
        StringBuilder b = new StringBuilder();
        for (Xml x : l) b.append(x.s);
        return new Xml(b.toString());
    }

    static Xml hojas(String nombre, List<?> valores) {
        List<Xml> l = new ArrayList<>();
        for (Object v : valores) l.add(c(nombre, v));
        return junta(l);
    }
}
