/*
 * Stand-in for Amazon's old E-Commerce Service (2005-03-23), for development and the page tests.
 * It answers /onca/xml for the Japanese store (host ...co.jp) and the US store (host ...com)
 * from a tab-separated catalogue: store (jp or us), ASIN (= ISBN-10), title, authors, publisher, binding.
 * Authors are separated by ";": "role:name" is a Creator with that Role, a plain name an Author.
 * Operation=ItemSearch: the store's items whose title or authors hold every keyword (case aside),
 * at most 10, TotalResults counting all. Operation=ItemLookup: the item whose ASIN is ItemId.
 * The app reaches it as its HTTP proxy (http.proxyHost=localhost, http.proxyPort=8089).
 * Run: java stubs/AmazonStub.java 8089 stubs/amazon-items.tsv
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonStub {
    public static void main(String[] args) throws Exception {
        List<String[]> catalogue = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.isBlank()) catalogue.add(line.split("\t", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/onca/xml", exchange -> {
            String store = exchange.getRequestHeaders().getFirst("Host").contains(".co.jp") ? "jp" : "us";
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            boolean lookup = "ItemLookup".equals(query.get("Operation"));
            List<String[]> found = new ArrayList<>();
            for (String[] item : catalogue) {
                if (item[0].equals(store) && (lookup ? item[1].equals(query.get("ItemId"))
                        : holdsEvery(item[2] + " " + item[3], query.getOrDefault("Keywords", "")))) {
                    found.add(item);
                }
            }
            String response = lookup ? "ItemLookupResponse" : "ItemSearchResponse";
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + response
                    + " xmlns=\"http://webservices.amazon.com/AWSECommerceService/2005-03-23\"><Items>");
            if (!lookup) {
                xml.append("<TotalResults>").append(found.size()).append("</TotalResults><TotalPages>")
                        .append((found.size() + 9) / 10).append("</TotalPages>");
            }
            for (String[] item : found.subList(0, Math.min(10, found.size()))) {
                String asin = item[1];
                xml.append("<Item><ASIN>").append(asin).append("</ASIN>")
                        .append(image("SmallImage", asin, "THUMBZZZ"))
                        .append(image("MediumImage", asin, "MZZZZZZZ"))
                        .append(image("LargeImage", asin, "LZZZZZZZ")).append("<ItemAttributes>");
                for (String author : item[3].split(";")) {
                    int colon = author.indexOf(':');
                    if (colon < 0) {
                        xml.append("<Author>").append(escape(author)).append("</Author>");
                    } else {
                        xml.append("<Creator Role=\"").append(escape(author.substring(0, colon))).append("\">")
                                .append(escape(author.substring(colon + 1))).append("</Creator>");
                    }
                }
                xml.append("<Binding>").append(escape(item[5])).append("</Binding><ISBN>").append(asin)
                        .append("</ISBN><Manufacturer>").append(escape(item[4])).append("</Manufacturer><Title>")
                        .append(escape(item[2])).append("</Title></ItemAttributes></Item>");
            }
            byte[] body = xml.append("</Items></").append(response).append(">").toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static boolean holdsEvery(String text, String keywords) {
        for (String keyword : keywords.trim().split("\\s+")) {
            if (!text.toLowerCase().contains(keyword.toLowerCase())) return false;
        }
        return true;
    }

    static String image(String tag, String asin, String size) {
        return "<" + tag + "><URL>http://images.amazon.com/images/P/" + asin + ".09." + size + ".jpg</URL></"
                + tag + ">";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
