// Stands in for the app's book catalogue and static file host: books, chapters, channels, ranks and Des3 payloads.
package stubserver;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

final class Catalog {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 4;

    record Book(int id, String name, String author, int cat, int end, int read, long up, String brief, List<String[]> ch) {
        int words() { return ch.stream().mapToInt(c -> c[1].length()).sum(); }
    }

    final JsonObject site;
    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Integer, JsonObject> cats = new HashMap<>();

    Catalog() {
        site = load("site.json").getAsJsonObject();
        for (JsonElement e : load("books.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            List<String[]> ch = new ArrayList<>();
            for (JsonElement c : o.getAsJsonArray("ch")) ch.add(GSON.fromJson(c, String[].class));
            books.put(o.get("id").getAsInt(), new Book(o.get("id").getAsInt(), o.get("name").getAsString(), o.get("author").getAsString(),
                    o.get("cat").getAsInt(), o.get("end").getAsInt(), o.get("read").getAsInt(), o.get("up").getAsLong(), o.get("brief").getAsString(), ch));
        }
        for (JsonElement e : site.getAsJsonArray("cat")) cats.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    private static JsonElement load(String name) {
        try (Reader r = new InputStreamReader(Catalog.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    String gender(Book b) { return cats.get(b.cat()).get("gender").getAsString(); }

    /** Every field any list or detail bean reads; reads = extra reads counted by the server. */
    Map<String, Object> view(Book b, int reads) {
        Map<String, Object> m = new LinkedHashMap<>();
        String[] last = b.ch().get(b.ch().size() - 1);
        m.put("book_id", "" + b.id()); m.put("book_name", b.name()); m.put("author_name", b.author()); m.put("book_brief", b.brief());
        m.put("book_cover", "{host}/file/img/cover/" + b.id() + ".png"); m.put("book_logo", ""); m.put("book_tags", cats.get(b.cat()).get("name").getAsString());
        m.put("book_read_num", "" + (b.read() + reads)); m.put("book_word_num", "" + b.words()); m.put("book_is_action", "" + b.end());
        m.put("category_id", "" + b.cat()); m.put("category_name", cats.get(b.cat()).get("name").getAsString()); m.put("gender", gender(b));
        m.put("update_time", "" + b.up()); m.put("chapter_count", "" + b.ch().size()); m.put("chapter_new_name", last[0]);
        m.put("chapter_new_id", "" + b.ch().size()); m.put("pay_type", "0"); m.put("is_delete", "0"); m.put("title", b.name());
        return m;
    }

    /** Books of a gender ("0" = all) and optional category, ordered by sort: read, new, words, or end (finished only, by read). */
    List<Book> query(String g, int cat, String sort, Map<Integer, Integer> reads) {
        Comparator<Book> by = switch (sort) {
            case "new" -> Comparator.comparingLong(Book::up);
            case "words" -> Comparator.comparingInt(Book::words);
            default -> Comparator.comparingInt(b -> b.read() + reads.getOrDefault(b.id(), 0));
        };
        return books.values().stream().filter(b -> g.equals("0") || g.equals(gender(b))).filter(b -> cat == 0 || b.cat() == cat)
                .filter(b -> !sort.equals("end") || b.end() == 1).sorted(by.reversed()).collect(Collectors.toList());
    }

    List<Book> ids(String key) {
        List<Book> l = new ArrayList<>();
        for (JsonElement e : site.getAsJsonArray(key)) l.add(books.get(e.getAsInt()));
        return l;
    }

    static <T> List<T> page(List<T> l, int p, int size) {
        int from = (Math.max(p, 1) - 1) * size;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    static String des3(String s) {
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("baonovelstandin3deskey24".getBytes(StandardCharsets.UTF_8), "DESede"),
                    new IvParameterSpec("20261215".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
