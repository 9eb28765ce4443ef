/*
 * Stand-in for the app's HTTP backend (accounts and sign-in codes, profile, feedback, cloud
 * documents and the version check), which cannot be had. A plain replacement on the JDK's
 * com.sun.net.httpserver: it keeps accounts, codes and documents per user in memory and answers
 * from what it holds. Listens on 127.0.0.1 ports 8020 and 80; stubs/hosts points the hostnames the
 * app names at it. Verification codes are printed on standard output as the mail it would send.
 *
 *   java stubs/server/BackendServer.java [--version 1.3.4] [--feedback-dir DIR]
 *
 * Tests start it in-process with server.BackendServer.start(...) (stubs/server is a test source root).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BackendServer {

    /** The cloud quota the app shows, in MB. */
    static final double QUOTA_MB = 10;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Account {
        public final String email;
        public String password;
        public String nickName = "";
        public String birthday = "";
        public String gender = "";
        public boolean cancelled;
        public final List<Doc> docs = new ArrayList<>();

        Account(String email) {
            this.email = email;
        }
    }

    public static class Doc {
        public String docID, folderName, fileName, caption, content, updateTime;
        public long fileSize;
    }

    static class Code {
        String code;
        long expires;
        boolean verified;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Codes by email + "/" + vtype. */
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final String version;
    private final Path feedbackDir;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Random random = new Random();
    private int nextDocId = 1;
    private int feedbackCount;

    private BackendServer(String version, Path feedbackDir) {
        this.version = version;
        this.feedbackDir = feedbackDir;
    }

    public static void main(String[] args) throws IOException {
        String version = "1.3.4";
        Path feedback = Path.of("feedback");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--version")) version = args[i + 1];
            if (args[i].equals("--feedback-dir")) feedback = Path.of(args[i + 1]);
        }
        start(version, feedback);
        System.out.println("backend stand-in on 127.0.0.1:8020 and :80, version " + version + ", feedback in " + feedback);
    }

    /** Starts on 127.0.0.1 ports 8020 and 80. */
    public static BackendServer start(String version, Path feedbackDir) throws IOException {
        BackendServer backend = new BackendServer(version, feedbackDir);
        for (int port : new int[]{8020, 80}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", backend::handle);
            server.start();
            backend.servers.add(server);
        }
        return backend;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    /** Opens an account, as the sign-up does. */
    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email);
        account.password = password;
        accounts.put(email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** Where feedback is kept: a folder a message, its text and images. */
    public Path feedbackDir() {
        return feedbackDir;
    }

    /** The code last mailed to the address for the purpose (vtype), or null. */
    public synchronized String lastCode(String email, String vtype) {
        Code code = codes.get(email + "/" + vtype);
        return code == null ? null : code.code;
    }

    /** Lets a mailed code run out, as time would. */
    public synchronized void expireCode(String email, String vtype) {
        codes.get(email + "/" + vtype).expires = 0;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean json = type != null && type.startsWith("application/json");
            Map<String, Object> in = json ? Json.object(body) : new LinkedHashMap<>(form(body));
            synchronized (this) {
                reply = route(path, in);
            }
        } catch (RuntimeException e) {
            reply = "{\"CODE\":407,\"Message\":" + Json.write(String.valueOf(e.getMessage())) + "}";
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String path, Map<String, Object> in) throws IOException {
        switch (path) {
            case "/Login/MailVerification": return mailVerification(in);
            case "/Login/GetVerificationCode": return getVerificationCode(in);
            case "/Login/LogoutVerification": return logoutVerification(in);
            case "/Login/ChangeUserInfo": return changeUserInfo(in);
            case "/Login/Register": return register(in);
            case "/Login/UserLogin": return login(in);
            case "/Login/ResetPassword": return resetPassword(in);
            case "/Login/ConfirmLogout": return confirmLogout(in);
            case "/Feedback/SaveTeleprompterFeedback": return saveFeedback(in);
            case "/DocInfo/GetAllDocInfo": return getAllDocInfo(in);
            case "/DocInfo/UploadDocInfo": return uploadDocInfo(in);
            case "/DocInfo/DeleteDocInfo": return deleteOrDownload(in, false);
            case "/DocInfo/DownloadDocInfo": return deleteOrDownload(in, true);
            case "/DocInfo/GetTotalDocFileSize": return totalSize(in);
            case "/bluetoothlight/pc/v1/account/version/update":
                return "{\"resultStatus\":true,\"resultData\":{\"appSource\":\"SOLDAFEN TELEPROMPTER\",\"versionCode\":" + Json.write(version) + "}}";
            default: return null;
        }
    }

    private static String code(int code) {
        return "{\"CODE\":" + code + "}";
    }

    private static String str(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString().trim();
    }

    /** A registered account that has not been cancelled, or null. */
    private Account account(String email) {
        Account account = accounts.get(email.toLowerCase(Locale.ROOT));
        return account == null || account.cancelled ? null : account;
    }

    // ---------------------------------------------------------------- sign-in

    /** Checks a mailed code: 0 when right (and marks it verified), else the reply's CODE. */
    private int checkCode(String email, String vtype, String given) {
        Code code = codes.get(email.toLowerCase(Locale.ROOT) + "/" + vtype);
        if (code == null || !code.code.equals(given)) return 404;
        if (System.currentTimeMillis() > code.expires) return 405;
        code.verified = true;
        return 0;
    }

    private String mailVerification(Map<String, Object> in) {
        String email = str(in, "emailName");
        boolean registered = account(email) != null;
        String given = str(in, "VerificationCode");
        if (given.isEmpty()) return code(registered ? 408 : 201);
        String vtype = str(in, "vtype");
        if (vtype.equals("4") && registered) return code(408);
        if (!vtype.equals("4") && !registered) return code(201);
        int failed = checkCode(email, vtype, given);
        return code(failed == 0 ? 200 : failed);
    }

    private String getVerificationCode(Map<String, Object> in) {
        String email = str(in, "emailName");
        String vtype = str(in, "vtype");
        if (email.isEmpty() || vtype.isEmpty()) return code(404);
        Code code = new Code();
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(email.toLowerCase(Locale.ROOT) + "/" + vtype, code);
        System.out.println("mail to " + email + ": your verification code is " + code.code + " (vtype " + vtype + ")");
        return code(200);
    }

    private String logoutVerification(Map<String, Object> in) {
        String email = str(in, "emailName");
        if (account(email) == null) return code(405);
        int failed = checkCode(email, "3", str(in, "VerificationCode"));
        if (failed != 0) return code(failed);
        return "{\"CODE\":200,\"Data\":" + Json.write(LocalDate.now().plusDays(30).toString()) + "}";
    }

    private String changeUserInfo(Map<String, Object> in) {
        Account account = account(str(in, "emailName"));
        if (account == null) return code(405);
        account.nickName = str(in, "nickName");
        account.birthday = str(in, "Birthday");
        account.gender = str(in, "Gender");
        return code(200);
    }

    /** Opens the account of an address verified with a sign-up code (vtype 4). */
    private String register(Map<String, Object> in) {
        String email = str(in, "emailName");
        if (account(email) != null) return code(408);
        Code code = codes.get(email.toLowerCase(Locale.ROOT) + "/4");
        if (code == null || !code.verified || str(in, "Password").isEmpty()) return code(404);
        codes.remove(email.toLowerCase(Locale.ROOT) + "/4");
        addAccount(email, str(in, "Password"));
        return code(200);
    }

    private String login(Map<String, Object> in) {
        Account account = account(str(in, "emailName"));
        if (account == null) return code(201);
        if (!account.password.equals(str(in, "Password"))) return code(404);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("emailName", account.email);
        data.put("nickName", account.nickName);
        data.put("Birthday", account.birthday);
        data.put("Gender", account.gender);
        return "{\"CODE\":200,\"Data\":" + Json.write(data) + "}";
    }

    /** Sets a new password with the code mailed for it (vtype 2). */
    private String resetPassword(Map<String, Object> in) {
        String email = str(in, "emailName");
        Account account = account(email);
        if (account == null) return code(201);
        int failed = checkCode(email, "2", str(in, "VerificationCode"));
        if (failed != 0) return code(failed);
        if (str(in, "Password").isEmpty()) return code(404);
        codes.remove(email.toLowerCase(Locale.ROOT) + "/2");
        account.password = str(in, "Password");
        return code(200);
    }

    /** Cancels an account whose cancellation code (vtype 3) was verified; it can no longer log in. */
    private String confirmLogout(Map<String, Object> in) {
        String email = str(in, "emailName");
        Account account = account(email);
        Code code = codes.get(email.toLowerCase(Locale.ROOT) + "/3");
        if (account == null || code == null || !code.verified) return code(404);
        codes.remove(email.toLowerCase(Locale.ROOT) + "/3");
        account.cancelled = true;
        return code(200);
    }

    // ---------------------------------------------------------------- feedback

    private String saveFeedback(Map<String, Object> in) throws IOException {
        String content = str(in, "FeedbackContent");
        if (content.isEmpty()) return code(404);
        Path dir = feedbackDir.resolve(String.valueOf(++feedbackCount));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("content.txt"), str(in, "emailName") + "\n" + content);
        String[] images = {"imageData", "imageDataSecond", "imageDataThird"};
        for (int i = 0; i < images.length; i++) {
            String data = str(in, images[i]);
            if (!data.isEmpty()) {
                Files.write(dir.resolve("image" + (i + 1) + ".jpg"), Base64.getMimeDecoder().decode(data));
            }
        }
        return code(200);
    }

    // ---------------------------------------------------------------- cloud documents

    private static double megabytes(Account account) {
        long total = 0;
        for (Doc doc : account.docs) total += doc.fileSize;
        return total / 1024.0 / 1024.0;
    }

    private String getAllDocInfo(Map<String, Object> in) {
        Account account = account(str(in, "emailName"));
        if (account == null) return code(404);
        List<Object> data = new ArrayList<>();
        for (Doc doc : account.docs) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("fileName", doc.fileName);
            item.put("caption", doc.caption);
            item.put("fileSize", doc.fileSize);
            item.put("docID", doc.docID);
            item.put("fileUpdateTime", doc.updateTime);
            item.put("docFileUrl", "");
            data.add(item);
        }
        return "{\"CODE\":200,\"Data\":" + Json.write(data) + "}";
    }

    private String uploadDocInfo(Map<String, Object> in) {
        Account account = account(str(in, "emailName"));
        List<Object> result = new ArrayList<>();
        for (Object o : (List<?>) in.get("RequestDocInfo")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> request = (Map<String, Object>) o;
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("DocFolderName", str(request, "folderName"));
            echo.put("DocFileName", str(request, "fileName"));
            Map<String, Object> item = new LinkedHashMap<>();
            if (account == null) {
                item.put("CODE", 405);
            } else {
                Doc doc = null;
                for (Doc d : account.docs) {
                    if (d.folderName.equals(echo.get("DocFolderName")) && d.fileName.equals(echo.get("DocFileName"))) doc = d;
                }
                long size = ((Number) request.get("fileSize")).longValue();
                double after = megabytes(account) + (size - (doc == null ? 0 : doc.fileSize)) / 1024.0 / 1024.0;
                if (after > QUOTA_MB) {
                    item.put("CODE", 406);
                } else {
                    if (doc == null) {
                        doc = new Doc();
                        doc.docID = String.valueOf(nextDocId++);
                        doc.folderName = str(request, "folderName");
                        doc.fileName = str(request, "fileName");
                        account.docs.add(doc);
                    }
                    doc.fileSize = size;
                    doc.caption = str(request, "caption");
                    doc.content = String.valueOf(request.get("fileContent"));
                    doc.updateTime = LocalDateTime.now().format(TIME);
                    item.put("CODE", 200);
                }
            }
            item.put("resultItem", echo);
            result.add(item);
        }
        return "{\"resultData\":" + Json.write(result) + "}";
    }

    private String deleteOrDownload(Map<String, Object> in, boolean download) {
        Account account = account(str(in, "emailName"));
        List<Object> result = new ArrayList<>();
        for (Object o : (List<?>) in.get("RequestDocInfo")) {
            String id = str((Map<String, Object>) o, "docID");
            Doc doc = null;
            if (account != null) {
                for (Doc d : account.docs) if (d.docID.equals(id)) doc = d;
            }
            Map<String, Object> resultItem = new LinkedHashMap<>();
            resultItem.put("RecordID", id);
            if (doc != null && download) {
                resultItem.put("DocFileName", doc.fileName);
                resultItem.put("DocContent", doc.content);
            } else if (doc != null) {
                account.docs.remove(doc);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("CODE", doc == null ? 404 : 200);
            item.put("resultItem", resultItem);
            result.add(item);
        }
        return "{\"resultData\":" + Json.write(result) + "}";
    }

    private String totalSize(Map<String, Object> in) {
        Account account = account(str(in, "emailName"));
        if (account == null) return code(404);
        return "{\"CODE\":200,\"Data\":" + String.format(Locale.ROOT, "%.2f", megabytes(account)) + "}";
    }

    // ---------------------------------------------------------------- wire formats

    static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The little JSON this backend reads and writes: objects, arrays, strings, numbers, booleans, null. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            return (Map<String, Object>) new Json(text).value();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                while (true) {
                    skip();
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 'r': sb.append('\r'); break;
                            case 't': sb.append('\t'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            switch (word) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return word.contains(".") || word.contains("e") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }
        }

        static String write(Object value) {
            if (value == null) return "null";
            if (value instanceof Number || value instanceof Boolean) return value.toString();
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(e.getKey().toString())).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object o : (List<?>) value) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(o));
                }
                return sb.append(']').toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
    }
}
