package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the servers that can't be had here, run on this machine with state kept from the
 * requests it gets: the SPADES server (HTTP, see SpadesHandler), the Wockets upload server (HTTP)
 * and Amazon S3 and SQS (HTTPS on 127.0.0.1:443, see AwsHandler). Its accounts, studies and
 * invitations come from spades-data.json. At start it makes a self-signed certificate with keytool
 * and a trust store holding it, in the data folder, for the clients' javax.net.ssl.trustStore.
 */
public class StandInServer {
    public static final String STORE_PASSWORD = "changeit";

    private final File dataFolder;
    private final JSONObject data;
    private final Map<String, JSONObject> sqsMessages = new ConcurrentHashMap<>();
    private HttpServer spadesServer;
    private HttpServer wocketsServer;
    private HttpsServer awsServer;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("Usage: StandInServer DATA_FOLDER SPADES_PORT WOCKETS_PORT");
            System.exit(1);
        }
        StandInServer server = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("SPADES stand-in:  http://localhost:" + server.spadesPort());
        System.out.println("Wockets stand-in: http://localhost:" + server.wocketsPort());
        System.out.println("S3 and SQS stand-in: https://127.0.0.1:443, trust store " + server.trustStore()
                + " (password " + STORE_PASSWORD + ")");
        System.out.println("Developer token: " + server.developerToken());
    }

    private StandInServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        try (InputStream in = StandInServer.class.getResourceAsStream("spades-data.json")) {
            this.data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts the three servers; a port of 0 takes any free one. */
    public static StandInServer start(File dataFolder, int spadesPort, int wocketsPort) throws Exception {
        dataFolder.mkdirs();
        StandInServer server = new StandInServer(dataFolder);
        server.spadesServer = HttpServer.create(new InetSocketAddress(spadesPort), 0);
        server.spadesServer.createContext("/", new SpadesHandler(server));
        server.wocketsServer = HttpServer.create(new InetSocketAddress(wocketsPort), 0);
        server.wocketsServer.createContext("/upload", server::handleWocketsUpload);
        // Unlike the regional S3 and SQS endpoints, one loopback address and port serves both, so
        // AwsHandler must tell the services apart from the request itself.
        server.awsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.awsServer.setHttpsConfigurator(new HttpsConfigurator(server.makeSslContext()));
        server.awsServer.createContext("/", new AwsHandler(server));
        for (HttpServer s : new HttpServer[] {server.spadesServer, server.wocketsServer, server.awsServer}) {
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        return server;
    }

    public void stop() {
        spadesServer.stop(0);
        wocketsServer.stop(0);
        awsServer.stop(0);
    }

    public int spadesPort() {
        return spadesServer.getAddress().getPort();
    }

    public int wocketsPort() {
        return wocketsServer.getAddress().getPort();
    }

    public File trustStore() {
        return new File(dataFolder, "truststore.p12");
    }

    /** Base64 of {"user","studyId"} for the first account of the data file. */
    public String developerToken() {
        JSONObject account = data.getJSONArray("accounts").getJSONObject(0);
        JSONObject token = new JSONObject().put("user", account.getString("username"))
                .put("studyId", account.getLong("studyId"));
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    public JSONObject data() {
        return data;
    }

    /** SQS messages received, by the transactionId of their body. */
    Map<String, JSONObject> sqsMessages() {
        return sqsMessages;
    }

    File s3Object(String bucket, String key) {
        return new File(new File(dataFolder, "s3"), bucket + File.separator + key);
    }

    /** Stores the zip under the data folder and answers with its number of entries; 400 for a non-zip. */
    private void handleWocketsUpload(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery(), true);
        String study = new File(query.getOrDefault("study", "unknown")).getName();
        String participant = new File(query.getOrDefault("participant", "unknown")).getName();
        String filename = new File(query.getOrDefault("filename", "upload.zip")).getName();
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST a zip file");
            return;
        }
        File target = new File(dataFolder, "wockets" + File.separator + study + File.separator + participant
                + File.separator + filename);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), exchange.getRequestBody().readAllBytes());
        try (ZipFile zip = new ZipFile(target)) {
            respond(exchange, 200, "application/json", new JSONObject().put("study", study)
                    .put("participant", participant).put("filename", filename).put("entries", zip.size()).toString());
        } catch (IOException notZip) {
            target.delete();
            respond(exchange, 400, "text/plain", "Not a zip file: " + filename);
        }
    }

    private SSLContext makeSslContext() throws Exception {
        File keyStore = new File(dataFolder, "standin-keystore.p12");
        File certificate = new File(dataFolder, "standin.cer");
        for (File f : new File[] {keyStore, certificate, trustStore()}) {
            f.delete();
        }
        String bucket = data.getJSONObject("awsWebServices").getString("s3Bucket");
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=s3.amazonaws.com", "-ext",
                "SAN=dns:s3.amazonaws.com,dns:" + bucket + ".s3.amazonaws.com,dns:sqs.us-east-1.amazonaws.com",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
                "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", certificate.getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** Splits a query or form body; values are URL-decoded when decode is set. */
    static Map<String, String> query(String raw, boolean decode) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode ? URLDecoder.decode(key, StandardCharsets.UTF_8) : key,
                    decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return values;
    }

    static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
