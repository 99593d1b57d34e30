// Stand-in for the recharge web service, which can't be had: a small JDK HttpServer that answers the app's pages
// from its own state (users, operators, number series, plans), loaded from a plain data file. It prints each
// request line, as a server's access log does.
// Start it alone with: java stubs/rechargeservice/RechargeServer.java [port] [data file]
package rechargeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each non-blank line of the data file that does not start with # becomes one pipe-split record,
 * and its first field names its type. Every page reads or edits these records in memory only, so
 * profile edits and balance deductions last only while the process runs. handle is synchronized,
 * so requests take turns. It serves /logo/ paths as files from the logos folder beside the data
 * file. For other paths it merges the query-string and form-body pairs into one map, picks the
 * page from the last path segment in lower case, and sends answer's XML. Every page except
 * getoperator.aspx first checks UserName and Password against a user record.
 */
public class RechargeServer {
    private final List<String[]> records = new ArrayList<>();
    private final File logos;
    private HttpServer server;

    public RechargeServer(String dataFile) throws IOException {
        File file = new File(dataFile);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        logos = new File(file.getAbsoluteFile().getParentFile(), "logos");
    }

    public static void main(String[] args) throws IOException {
        RechargeServer server = new RechargeServer(args.length > 1 ? args[1] : "stubs/recharge-data.txt");
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Recharge service stand-in on http://localhost:" + port + "/");
    }

    // starts on the port (0: a free one) and gives the port
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the record of a user: user|username|password|PIN|pinsecurity|balance|name|mobile|email|company|city|postal code|address
    public synchronized String[] user(String username) {
        for (String[] record : records) {
            if (record[0].equals("user") && record[1].equals(username)) {
                return record;
            }
        }
        return null;
    }

    private String[] find(String type, int field, String value) {
        for (String[] record : records) {
            if (record[0].equals(type) && record[field].equalsIgnoreCase(value)) {
                return record;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/logo/")) {
            File logo = new File(logos, path.substring(6));
            if (!logo.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, "image/png", Files.readAllBytes(logo.toPath()));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((raw == null ? "" : raw) + "&" + form).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String reply = answer(path.substring(path.lastIndexOf('/') + 1).toLowerCase(), query, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        send(exchange, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String page, Map<String, String> query, String base) {
        if (page.equals("getoperator.aspx")) {
            StringBuilder rows = new StringBuilder();
            for (String[] op : records) {
                if (op[0].equals("operator") && op[1].equalsIgnoreCase(query.getOrDefault("rechargetype", ""))) {
                    rows.append("<Recharge>").append(tag("Name", op[3])).append(tag("OperatorCode", op[2]))
                            .append(tag("Logo", base + "logo/" + op[2] + ".png")).append("</Recharge>");
                }
            }
            return rows.length() == 0 ? failure("No operator found") : "<NewDataSet>" + rows + "</NewDataSet>";
        }
        String[] user = user(query.getOrDefault("UserName", ""));
        if (user == null || !user[2].equals(query.get("Password"))) {
            return failure("Invalid username or password");
        }
        String number = query.getOrDefault("number", "");
        switch (page) {
            case "getprofile.aspx":
                return success("Profile found", tag("Username", user[1]) + tag("CustName", user[6]) + tag("Id", String.valueOf(records.indexOf(user)))
                        + tag("Email", user[8]) + tag("Mobile", user[7]) + tag("Company", user[9]) + tag("City", user[10])
                        + tag("PostalCode", user[11]) + tag("Address", user[12]));
            case "setprofile.aspx":
                String username = query.getOrDefault("Username1", "").trim();
                String[] other = user(username);
                if (username.isEmpty() || (other != null && other != user)) {
                    return failure("Username is empty or already taken");
                }
                user[1] = username;
                user[6] = query.getOrDefault("CustName", user[6]);
                user[8] = query.getOrDefault("Email", user[8]);
                user[9] = query.getOrDefault("Company", user[9]);
                user[10] = query.getOrDefault("City", user[10]);
                user[11] = query.getOrDefault("PostalCode", user[11]);
                user[12] = query.getOrDefault("Address", user[12]);
                String pinStatus = query.getOrDefault("PinStatus", "");
                if (pinStatus.equalsIgnoreCase("on") || pinStatus.equalsIgnoreCase("off")) {
                    user[4] = pinStatus.toLowerCase();
                }
                return success("Profile updated successfully", "");
            case "getseries.aspx":
                String[] best = null;
                for (String[] series : records) {
                    if (series[0].equals("series") && number.startsWith(series[1]) && (best == null || series[1].length() > best[1].length())) {
                        best = series;
                    }
                }
                return best == null ? failure("No operator found for this number") : success("Operator found", tag("operator", best[2]));
            case "mobrecharge.aspx":
                String[] operator = find("operator", 2, query.getOrDefault("operatorcode", ""));
                BigDecimal amount;
                try {
                    amount = new BigDecimal(query.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = BigDecimal.ZERO;
                }
                BigDecimal balance = new BigDecimal(user[5]);
                if (operator == null) {
                    return failure("Invalid operator");
                } else if (!number.matches("\\d{10}")) {
                    return failure("Invalid mobile number");
                } else if (amount.signum() <= 0) {
                    return failure("Invalid amount");
                } else if (user[4].equals("on") && !user[3].equals(query.get("PIN"))) {
                    return failure("Invalid PIN");
                } else if (amount.compareTo(balance) > 0) {
                    return failure("Insufficient balance");
                }
                user[5] = balance.subtract(amount).toPlainString();
                return success("Recharge of Rs. " + amount.toPlainString() + " to " + number + " on " + operator[3] + " is successful", tag("balance", user[5]));
            case "getoffer.aspx":
            case "getplan.aspx":
                boolean offers = page.equals("getoffer.aspx");
                operator = find("operator", 3, query.getOrDefault("operator", ""));
                if (offers && !number.matches("\\d{10}")) {
                    return failure("Invalid mobile number");
                } else if (operator == null) {
                    return failure("Invalid operator");
                }
                StringBuilder rows = new StringBuilder();
                for (String[] plan : records) {
                    if (plan[0].equals("plan") && plan[1].equals(operator[2]) && (!offers || plan[4].equals("offer"))) {
                        rows.append("<Plan>").append(tag("Amount", plan[2])).append(tag("Detail", plan[3])).append("</Plan>");
                    }
                }
                return rows.length() == 0 ? failure(offers ? "No offers for this number" : "No plans for this operator") : "<NewDataSet>" + rows + "</NewDataSet>";
            default:
                return failure("Unknown page " + page);
        }
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static String success(String message, String fields) {
        return "<data>" + tag("status", "Success") + tag("message", message) + fields + "</data>";
    }

    private static String failure(String message) {
        return "<data>" + tag("status", "Failure") + tag("message", message) + "</data>";
    }
}
