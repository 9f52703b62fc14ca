// Stand-in for the Calvorix backend API: a small in-memory server (JDK HttpServer on 127.0.0.1:80) answering
// the calls of com.calvorix.api (see shared notes API.md and API-DECISIONS.md) from state seeded from
// stubs/host/seed.json, and serving the images in stubs/host/img plus a few HTML pages.
package com.calvorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer implements HttpHandler {
  public static final String BASE = "http://localhost/";
  private static final File DIR = new File("stubs/host");
  private static final Pattern SIZE = Pattern.compile("\\.\\d+x\\d+[^/]*\\.(jpg|png)$");
  private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern IMG = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
  private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
  private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
  private static final String[] DETAILS = {"about_me", "facebook_display_url", "twitter_username", "blog_url",
      "website_url", "first_name", "last_name", "gender", "facebook_open_graph", "love_notification_settings",
      "follow_notification_settings", "date_of_birth"};

  private static ApiServer sInstance;

  static class U { long id; String username, email, password, token, fb; Map<String, String> f = new HashMap<>(); List<String> groups = new ArrayList<>(); }
  static class Shop { long id; String domain, name, image; boolean featured; }
  static class Ent { long id, creator, shop, t; String name, image, url, price; }
  static class Love { long id, user, entity, t; boolean priv; }
  static class Rel { long id, from, to, t; }
  static class Look { long pub; String image; long[] items; }
  static class Cont { long id, pub, t; int type; String title; JSONObject seed; List<Look> looks = new ArrayList<>(); long[] items; }
  static class Note { String id, verb, title, message; long user, t; boolean seen; long[] actors, objects; }
  static class NotFound extends RuntimeException { }

  /** Request parameters: strings, and byte[] for uploaded files (with "<name>.filename"). */
  static class P extends HashMap<String, Object> {
    String s(String k) {
      return get(k) == null ? null : get(k).toString();
    }

    long l(String k, long def) {
      return get(k) == null ? def : Long.parseLong(s(k));
    }
  }

  private HttpServer mServer;
  private JSONObject mSeed;
  private long mT0;
  private long mNext;
  private final Map<Long, U> mUsers = new LinkedHashMap<>();
  private final Map<Long, Shop> mShops = new LinkedHashMap<>();
  private final Map<Long, JSONObject> mPublishers = new LinkedHashMap<>();
  private final Map<Long, Ent> mEntities = new LinkedHashMap<>();
  private final Map<Long, Cont> mContents = new LinkedHashMap<>();
  private final List<Love> mLoves = new ArrayList<>();
  private final List<Rel> mFollows = new ArrayList<>();
  private final List<Note> mNotes = new ArrayList<>();
  private final Set<String> mShopFollows = new LinkedHashSet<>();
  private final Set<String> mPublisherSaves = new LinkedHashSet<>();
  private final Set<String> mContentSaves = new LinkedHashSet<>();
  private final List<String[]> mEntries = new ArrayList<>();
  private final List<Map<String, String>> mDevices = new ArrayList<>();
  private final Map<String, byte[]> mUploads = new HashMap<>();

  /** Starts the server once (later calls return the running one). */
  public static synchronized ApiServer start() throws Exception {
    if (sInstance == null) {
      ApiServer s = new ApiServer();
      s.reset();
      s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
      s.mServer.createContext("/", s);
      s.mServer.setExecutor(Executors.newCachedThreadPool());
      s.mServer.start();
      sInstance = s;
    }
    return sInstance;
  }

  public static void main(String[] args) throws Exception {
    start();
    System.out.println("http://localhost:80/");
  }

  // ---------------------------------------------------------------- state and seeding

  /** Drops all state and loads the seed again. */
  public synchronized void reset() throws Exception {
    for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(mUsers, mShops, mPublishers, mEntities, mContents, mUploads)) {
      m.clear();
    }
    for (Collection<?> c : Arrays.<Collection<?>>asList(mLoves, mFollows, mNotes, mShopFollows, mPublisherSaves,
        mContentSaves, mEntries, mDevices)) {
      c.clear();
    }
    mSeed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
    mT0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mSeed.getString("base_time")).getTime();
    mNext = 10000;
    JSONArray a = mSeed.getJSONArray("users");
    for (int i = 0; i < a.length(); i++) {
      JSONObject o = a.getJSONObject(i), f = o.getJSONObject("fields");
      U u = newUser(o.getString("username"), o.getString("email"), o.getString("password"));
      mUsers.remove(u.id);
      u.id = o.getLong("id");
      u.fb = o.optString("facebook_token", null);
      for (Iterator<String> k = f.keys(); k.hasNext(); ) {
        String key = k.next();
        u.f.put(key, key.equals("image") ? img(f.getString(key)) : f.getString(key));
      }
      for (int j = 0; j < o.getJSONArray("groups").length(); j++) {
        u.groups.add(o.getJSONArray("groups").getString(j));
      }
      mUsers.put(u.id, u);
    }
    a = mSeed.getJSONArray("follows");
    for (int i = 0; i < a.length(); i++) {
      addRel(a.getJSONArray(i).getLong(0), a.getJSONArray(i).getLong(1), mT0 + i * 60000L);
    }
    a = mSeed.getJSONArray("shops");
    for (int i = 0; i < a.length(); i++) {
      JSONObject o = a.getJSONObject(i);
      Shop s = addShop(o.getString("domain"), o.getString("name"), o.getString("image"));
      mShops.remove(s.id);
      s.id = o.getLong("id");
      s.featured = o.getBoolean("featured");
      mShops.put(s.id, s);
    }
    a = mSeed.getJSONArray("publishers");
    for (int i = 0; i < a.length(); i++) {
      mPublishers.put(a.getJSONObject(i).getLong("id"),
          a.getJSONObject(i).put("image", img(a.getJSONObject(i).getString("image"))));
    }
    pairs("shop_follows", mShopFollows);
    pairs("publisher_saves", mPublisherSaves);
    pairs("saved_contents", mContentSaves);

    // Entity i: product i % products, shop i % shops, found by user (i / 2) % users, 10 minutes apart.
    JSONObject gen = mSeed.getJSONObject("generate");
    JSONArray products = mSeed.getJSONArray("products");
    List<U> users = new ArrayList<>(mUsers.values());
    List<Shop> shops = new ArrayList<>(mShops.values());
    int n = gen.getInt("entities");
    for (int i = 0; i < n; i++) {
      JSONObject p = products.getJSONObject(i % products.length());
      Shop s = shops.get(i % shops.size());
      Ent e = addEnt(p.getString("name") + " " + (i / products.length() + 1), img(p.getString("image")),
          "http://" + s.domain + "/p/" + (1001 + i), s, users.get((i / 2) % users.size()).id, mT0 + i * 600000L);
      mEntities.remove(e.id);
      e.id = 1001 + i;
      e.price = p.getString("price");
      mEntities.put(e.id, e);
    }
    // User k loves entity i when (i + k) % love_every == 0, privately when also (i + k) % private_every == 0.
    for (int i = 0; i < n; i++) {
      for (int k = 0; k < users.size(); k++) {
        if ((i + k) % gen.getInt("love_every") == 0) {
          addLove(users.get(k).id, 1001 + i, (i + k) % gen.getInt("private_every") == 0,
              mT0 + i * 600000L + (k + 1) * 60000L);
        }
      }
    }
    // Content j: seed j % seeds (one per type), publisher j % publishers, 30 minutes apart.
    JSONArray seeds = mSeed.getJSONArray("contents");
    List<Long> pubs = new ArrayList<>(mPublishers.keySet());
    String[] colours = {"red", "blue", "green", "yellow", "pink", "grey"};
    for (int j = 0; j < gen.getInt("contents"); j++) {
      Cont c = new Cont();
      c.id = 5001 + j;
      c.seed = seeds.getJSONObject(j % seeds.length());
      c.type = c.seed.getInt("type");
      c.title = c.seed.getString("title") + " " + (j / seeds.length() + 1);
      c.pub = pubs.get(j % pubs.size());
      c.t = mT0 + j * 1800000L;
      c.items = c.type == 4 ? items(j * 3, 4, n) : null;
      for (int l = 0; c.type < 4 && l < (c.type == 1 ? 1 : 2); l++) {
        Look k = new Look();
        k.pub = c.type == 2 ? pubs.get((j + l) % pubs.size()) : c.pub;
        k.image = img(colours[(j + l) % colours.length]);
        k.items = items(j * 3 + l * 3, 3, n);
        c.looks.add(k);
      }
      mContents.put(c.id, c);
    }
    a = mSeed.getJSONArray("giveaway_entries");
    for (int i = 0; i < a.length(); i++) {
      mEntries.add(new String[] {a.getJSONArray(i).getString(1), mUsers.get(a.getJSONArray(i).getLong(0)).username});
    }
    a = mSeed.getJSONArray("notifications");
    for (int i = 0; i < a.length(); i++) {
      JSONObject o = a.getJSONObject(i);
      Note t = addNote(o.getLong("user"), o.getString("verb"), longs(o.getJSONArray("actors")),
          longs(o.getJSONArray("objects")), o.getString("title"), o.getString("message"));
      t.id = o.getString("id");
      t.seen = o.getBoolean("seen");
      t.t = mT0 + o.getLong("minutes") * 60000L;
    }
  }

  private void pairs(String key, Set<String> set) throws Exception {
    JSONArray a = mSeed.getJSONArray(key);
    for (int i = 0; i < a.length(); i++) {
      set.add(a.getJSONArray(i).getLong(0) + ":" + a.getJSONArray(i).getLong(1));
    }
  }

  private static long[] items(int from, int count, int n) {
    long[] r = new long[count];
    for (int i = 0; i < count; i++) {
      r[i] = 1001 + (from + i) % n;
    }
    return r;
  }

  private static long[] longs(JSONArray a) throws Exception {
    long[] r = new long[a.length()];
    for (int i = 0; i < r.length; i++) {
      r[i] = a.getLong(i);
    }
    return r;
  }

  private static JSONArray array(long[] a) {
    return new JSONArray(Arrays.stream(a).boxed().collect(Collectors.toList()));
  }

  private static String img(String name) {
    return name.startsWith("http") ? name : BASE + "img/" + name + ".png";
  }

  private U newUser(String username, String email, String password) {
    U u = new U();
    u.id = mNext++;
    u.username = username != null ? username : "facebook" + u.id;
    u.email = email;
    u.password = password;
    u.f.put("display_name", username != null ? username : "Facebook User");
    u.f.put("image", img("grey"));
    mUsers.put(u.id, u);
    return u;
  }

  private Shop addShop(String domain, String name, String image) {
    Shop s = new Shop();
    s.id = mNext++;
    s.domain = domain;
    s.name = name;
    s.image = img(image);
    mShops.put(s.id, s);
    return s;
  }

  private Ent addEnt(String name, String image, String url, Shop shop, long creator, long t) {
    Ent e = new Ent();
    e.id = mNext++;
    e.name = name;
    e.image = image;
    e.url = url;
    e.shop = shop.id;
    e.creator = creator;
    e.t = t;
    mEntities.put(e.id, e);
    return e;
  }

  private Love addLove(long user, long entity, boolean priv, long t) {
    Love v = new Love();
    v.id = mNext++;
    v.user = user;
    v.entity = entity;
    v.priv = priv;
    v.t = t;
    mLoves.add(v);
    return v;
  }

  private Rel addRel(long from, long to, long t) {
    Rel r = new Rel();
    r.id = mNext++;
    r.from = from;
    r.to = to;
    r.t = t;
    mFollows.add(r);
    return r;
  }

  private Note addNote(long user, String verb, long[] actors, long[] objects, String title, String message) {
    Note t = new Note();
    t.id = "n" + mNext++;
    t.user = user;
    t.verb = verb;
    t.actors = actors;
    t.objects = objects;
    t.title = title;
    t.message = message;
    t.t = System.currentTimeMillis();
    mNotes.add(t);
    return t;
  }

  // ---------------------------------------------------------------- accessors for tests

  public synchronized long userId(String username) {
    U u = userByName(username);
    return u == null ? -1 : u.id;
  }

  /** The API token of a user (as login returns it), to store as the app's auth token. */
  public synchronized String tokenOf(String username) {
    return token(userByName(username));
  }

  /** "public", "private" or null. */
  public synchronized String loveStatus(long userId, long entityId) {
    Love v = love(userId, entityId);
    return v == null ? null : v.priv ? "private" : "public";
  }

  public synchronized int loveCount(long entityId) {
    return count(mLoves, v -> v.entity == entityId);
  }

  public synchronized boolean follows(long userId, long otherId) {
    return rel(userId, otherId) != null;
  }

  public synchronized boolean followsShop(long userId, String domain) {
    Shop s = shopByDomain(domain);
    return s != null && mShopFollows.contains(userId + ":" + s.id);
  }

  public synchronized boolean savedPublisher(long userId, long publisherId) {
    return mPublisherSaves.contains(userId + ":" + publisherId);
  }

  public synchronized boolean savedContent(long userId, long contentId) {
    return mContentSaves.contains(userId + ":" + contentId);
  }

  /** Usernames (logged in) or email addresses that entered the giveaway. */
  public synchronized List<String> giveawayEntries(long contentId) {
    return mEntries.stream().filter(e -> e[0].equals(String.valueOf(contentId))).map(e -> e[1])
        .collect(Collectors.toList());
  }

  /** Each device: user_id ("" when anonymous), device_gcm_token, device_id, device_type. */
  public synchronized List<Map<String, String>> devices() {
    return new ArrayList<>(mDevices);
  }

  /** The stored profile fields of a user (display_name, image, header_image, city, about_me, ...). */
  public synchronized Map<String, String> userFields(long userId) {
    return new HashMap<>(mUsers.get(userId).f);
  }

  /** The id of the entity with that product URL, or -1. */
  public synchronized long entityByUrl(String url) {
    return mEntities.values().stream().filter(e -> e.url.equals(url)).mapToLong(e -> e.id).findFirst().orElse(-1);
  }

  public synchronized int unreadCount(long userId) {
    return count(mNotes, t -> t.user == userId && !t.seen);
  }

  // ---------------------------------------------------------------- HTTP

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+|/+$", "");
      if (path.startsWith("img/")) {
        String name = SIZE.matcher(path.substring(4)).replaceFirst(".$1");
        byte[] b;
        synchronized (this) {
          b = mUploads.get(name);
        }
        File f = new File(DIR, "img/" + name);
        if (b == null && !f.isFile()) {
          throw new NotFound();
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b != null ? b : Files.readAllBytes(f.toPath()));
        return;
      }
      P p = params(ex);
      Object r;
      if (path.equals("scrape")) {
        r = scrape(p.s("url"));
      } else {
        synchronized (this) {
          r = api(path, p, ex.getRequestMethod());
        }
      }
      if (r instanceof Integer) {
        send(ex, (Integer) r, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
      } else {
        send(ex, 200, r instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8",
            r.toString().getBytes(StandardCharsets.UTF_8));
      }
    } catch (NotFound e) {
      send(ex, 404, "application/json", "{\"success\":false,\"errors\":[\"not found\"]}".getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  /** Query string, then the body: urlencoded form, multipart form (with files) or a JSON object. */
  private static P params(HttpExchange ex) throws Exception {
    P p = new P();
    form(p, ex.getRequestURI().getRawQuery());
    byte[] body = ex.getRequestBody().readAllBytes();
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    if (type == null || body.length == 0) {
      return p;
    } else if (type.startsWith("multipart/")) {
      String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
      for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
        int h = part.indexOf("\r\n\r\n");
        Matcher name = NAME.matcher(part);
        if (h < 0 || !name.find() || name.start() > h) {
          continue;
        }
        byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
            .getBytes(StandardCharsets.ISO_8859_1);
        Matcher file = FILENAME.matcher(part.substring(0, h));
        boolean isFile = file.find();
        p.put(name.group(1), isFile ? data : new String(data, StandardCharsets.UTF_8));
        if (isFile) {
          p.put(name.group(1) + ".filename", file.group(1));
        }
      }
    } else if (type.contains("json")) {
      JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
      for (Iterator<String> k = o.keys(); k.hasNext(); ) {
        String key = k.next();
        p.put(key, o.get(key).toString());
      }
    } else {
      form(p, new String(body, StandardCharsets.UTF_8));
    }
    return p;
  }

  private static void form(P p, String s) throws Exception {
    for (String kv : s == null ? new String[0] : s.split("&")) {
      int i = kv.indexOf('=');
      if (!kv.isEmpty()) {
        p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
      }
    }
  }

  private Object api(String path, P p, String method) throws Exception {
    U me = mUsers.values().stream().filter(u -> u.token != null && u.token.equals(p.s("user_token"))).findFirst()
        .orElse(null);
    String[] s = path.split("/");
    switch (s[0]) {
      case "content":
        return s.length > 1 ? save(me, mContentSaves, mContents.keySet(), p, "content") : content(me, p);
      case "publisher":
        return p.containsKey("is_deleted") ? save(me, mPublisherSaves, mPublishers.keySet(), p, "publisher")
            : publishers(me, p);
      case "giveaway":
        return giveaway(me, Long.parseLong(s[1]), p.s("email"));
      case "loves":
        return s.length > 1 ? changeLoves(me, p.s("love_instructions")) : loves(me, p);
      case "entities":
        return s.length > 1 ? entity(me, found(mEntities.get(Long.parseLong(s[1]))), p) : entities(me, p);
      case "aggregated":
        return aggregated(me, p);
      case "users":
        if (s.length == 1) {
          return users(me, p);
        } else if (s[1].equals("follow")) {
          return follow(me, p.s("follow_instructions"), false);
        }
        U u = found(s[1].matches("\\d+") ? mUsers.get(Long.parseLong(s[1])) : userByName(s[1]));
        return ok().put("calvorix", details(u)).put("followed_users", followed(me));
      case "sites":
        return follow(me, p.s("follow_instructions"), true);
      case "shops":
        return s.length == 1 ? shops(me, p) : ok().put("shop", shop(found(mShops.values().stream()
            .filter(x -> x.domain.replace('.', '_').equals(s[1])).findFirst().orElse(null))));
      case "signup":
        return signup(p);
      case "login":
        U l = userByName(p.s("username"));
        if (l == null || l.password == null || !l.password.equals(p.s("password"))) {
          return fail("Incorrect username or password").put("authenticated", false);
        }
        return session(l);
      case "facebook_register":
        return facebookRegister(p.s("access_token"));
      case "facebook_friends":
        return facebookFriends(p.s("access_token"));
      case "follow_and_invite":
        if (me == null) {
          return fail("Log in first");
        }
        for (String id : p.s("follow_users").split(",")) {
          if (!id.isEmpty() && mUsers.containsKey(Long.parseLong(id))) {
            followUser(me, Long.parseLong(id), true);
          }
        }
        return ok();
      case "add_device":
        Map<String, String> d = new LinkedHashMap<>();
        d.put("user_id", me == null ? "" : String.valueOf(me.id));
        for (String k : new String[] {"device_gcm_token", "device_id", "device_type"}) {
          d.put(k, p.s(k));
        }
        mDevices.removeIf(x -> String.valueOf(x.get("device_id")).equals(d.get("device_id")));
        mDevices.add(d);
        return ok();
      case "add_item":
        return addItem(me, p);
      case "search":
        return search(me, p);
      case "notifications":
        return s.length > 1 ? notification(s[1]) : notifications(me, p);
      case "html":
        return html(me, s, p, method);
      default:
        throw new NotFound();
    }
  }

  private static <T> T found(T x) {
    if (x == null) {
      throw new NotFound();
    }
    return x;
  }

  // ---------------------------------------------------------------- JSON pieces

  private static JSONObject ok() throws Exception {
    return new JSONObject().put("success", true).put("errors", new JSONArray());
  }

  private static JSONObject fail(String error) throws Exception {
    return new JSONObject().put("success", false).put("errors", new JSONArray().put(error));
  }

  private static <T> int count(Collection<T> c, Predicate<T> p) {
    return (int) c.stream().filter(p).count();
  }

  private JSONObject user(U u) throws Exception {
    return new JSONObject().put("id", u.id).put("username", u.username).put("display_name", u.f.get("display_name"))
        .put("image", u.f.get("image")).put("header_image", u.f.get("header_image"))
        .put("love_count", count(mLoves, v -> v.user == u.id))
        .put("item_count", count(mEntities.values(), e -> e.creator == u.id))
        .put("following_count", count(mFollows, r -> r.from == u.id))
        .put("follower_count", count(mFollows, r -> r.to == u.id))
        .put("shop_following_count", count(mShopFollows, k -> k.startsWith(u.id + ":")))
        .put("city", u.f.get("city")).put("country", u.f.get("country"));
  }

  private JSONObject details(U u) throws Exception {
    JSONObject o = user(u);
    for (String k : DETAILS) {
      o.put(k, u.f.get(k));
    }
    return o;
  }

  private int shopFollowers(Shop s) {
    return count(mShopFollows, k -> k.endsWith(":" + s.id));
  }

  private JSONObject shop(Shop s) throws Exception {
    return new JSONObject().put("id", s.id).put("image", s.image).put("follower_count", shopFollowers(s))
        .put("display_name", s.name).put("domain", s.domain);
  }

  private JSONObject entity(Ent e, boolean embedCreator) throws Exception {
    return new JSONObject().put("id", e.id).put("image", e.image).put("redirect_url", e.url)
        .put("entity_url", BASE + "item/" + e.id).put("site_domain", mShops.get(e.shop).domain)
        .put("deeplink", "calvorix://app/item/" + e.id).put("loves", loveCount(e.id))
        .put("created_by", embedCreator ? user(mUsers.get(e.creator)) : (Object) e.creator);
  }

  private JSONObject love(Love v) throws Exception {
    return new JSONObject().put("id", v.id).put("user", v.user).put("entity", entity(mEntities.get(v.entity), false));
  }

  private JSONArray followed(U me) {
    return new JSONArray(mFollows.stream().filter(r -> me != null && r.from == me.id).map(r -> r.to)
        .collect(Collectors.toList()));
  }

  /** The object_list envelope: users map, the caller's follows, and the caller's loves among the entities. */
  private JSONObject objectList(U me, Collection<Long> userIds, JSONArray items, Collection<Long> entityIds)
      throws Exception {
    JSONObject users = new JSONObject();
    for (Long id : userIds) {
      users.put(String.valueOf(id), user(mUsers.get(id)));
    }
    JSONArray pub = new JSONArray(), priv = new JSONArray();
    for (Long id : new LinkedHashSet<>(entityIds)) {
      Love v = me == null ? null : love(me.id, id);
      if (v != null) {
        (v.priv ? priv : pub).put(id);
      }
    }
    return ok().put("object_list", new JSONObject().put("users", users).put("followed_users", followed(me))
        .put("followed_sites", new JSONArray()).put("items", items).put("loved_entities", pub)
        .put("privately_loved_entities", priv));
  }

  private static <T> List<T> page(List<T> l, P p, int limit) {
    int from = (int) Math.min(l.size(), p.l("offset", 0));
    return l.subList(from, (int) Math.min(l.size(), from + p.l("limit", limit)));
  }

  private static String time(long t) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
  }

  // ---------------------------------------------------------------- lookups and actions

  private U userByName(String name) {
    return mUsers.values().stream().filter(u -> u.username.equalsIgnoreCase(name)
        || u.email != null && u.email.equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  private Shop shopByDomain(String domain) {
    return mShops.values().stream().filter(s -> s.domain.equals(domain)).findFirst().orElse(null);
  }

  private Love love(long user, long entity) {
    return mLoves.stream().filter(v -> v.user == user && v.entity == entity).findFirst().orElse(null);
  }

  private Rel rel(long from, long to) {
    return mFollows.stream().filter(r -> r.from == from && r.to == to).findFirst().orElse(null);
  }

  private String token(U u) {
    if (u.token == null) {
      u.token = "tok" + u.id + "x" + Long.toHexString(Double.doubleToLongBits(Math.random()));
    }
    return u.token;
  }

  private JSONObject session(U u) throws Exception {
    return ok().put("authenticated", true).put("token", token(u)).put("user", user(u));
  }

  private void doLove(U me, long entity, boolean on, boolean priv) {
    Love v = love(me.id, entity);
    if (!on) {
      mLoves.remove(v);
    } else if (v != null) {
      v.priv = priv;
    } else {
      addLove(me.id, entity, priv, System.currentTimeMillis());
      long creator = mEntities.get(entity).creator;
      if (creator != me.id) {
        addNote(creator, "love", new long[] {me.id}, new long[] {entity}, "New love",
            me.username.toUpperCase() + " loved your item");
      }
    }
  }

  private void followUser(U me, long to, boolean on) {
    Rel r = rel(me.id, to);
    if (!on) {
      mFollows.remove(r);
    } else if (r == null) {
      addRel(me.id, to, System.currentTimeMillis());
      addNote(to, "follow", new long[] {me.id}, new long[] {to}, "New follower",
          me.username.toUpperCase() + " started following you");
    }
  }

  /** love_instructions: "<entityId>:<1|0>:<public|private>:<influencerId>:<location>," repeated. */
  private JSONObject changeLoves(U me, String instructions) throws Exception {
    if (me == null) {
      return fail("Log in first");
    }
    for (String part : instructions.split(",")) {
      String[] f = part.split(":", -1);
      if (!part.isEmpty() && !mEntities.containsKey(Long.parseLong(f[0]))) {
        return fail("Unknown item " + f[0]);
      } else if (!part.isEmpty()) {
        doLove(me, Long.parseLong(f[0]), f.length < 2 || f[1].equals("1"), f.length > 2 && f[2].equals("private"));
      }
    }
    return ok();
  }

  /** follow_instructions: "<user id or shop domain>:<1|0>," repeated. */
  private JSONObject follow(U me, String instructions, boolean sites) throws Exception {
    if (me == null) {
      return fail("Log in first");
    }
    for (String part : instructions.split(",")) {
      String key = part.substring(0, Math.max(0, part.lastIndexOf(':')));
      Shop s = sites ? shopByDomain(key) : null;
      if (part.isEmpty()) {
        continue;
      } else if (sites ? s == null : !mUsers.containsKey(Long.parseLong(key))) {
        return fail("Unknown " + (sites ? "shop " : "user ") + key);
      } else if (!sites) {
        followUser(me, Long.parseLong(key), part.endsWith(":1"));
      } else if (part.endsWith(":1")) {
        mShopFollows.add(me.id + ":" + s.id);
      } else {
        mShopFollows.remove(me.id + ":" + s.id);
      }
    }
    return ok();
  }

  /** content/save and publisher/save: {"is_deleted":bool,"content"|"publisher":id}. */
  private JSONObject save(U me, Set<String> set, Set<Long> known, P p, String key) throws Exception {
    if (me == null || !known.contains(p.l(key, 0))) {
      return fail(me == null ? "Log in first" : "Unknown " + key);
    } else if ("true".equals(p.s("is_deleted"))) {
      set.remove(me.id + ":" + p.s(key));
    } else {
      set.add(me.id + ":" + p.s(key));
    }
    return ok();
  }

  private JSONObject giveaway(U me, long id, String email) throws Exception {
    Cont c = mContents.get(id);
    String who = me != null ? me.username : email;
    if (c == null || c.type != 5) {
      return fail("Unknown giveaway");
    } else if (me == null && (email == null || !EMAIL.matcher(email).matches())) {
      return fail("Enter a valid email address.");
    } else if (giveawayEntries(id).contains(who)) {
      return fail("You already entered this giveaway.");
    }
    mEntries.add(new String[] {String.valueOf(id), who});
    return ok();
  }

  private JSONObject signup(P p) throws Exception {
    String username = p.s("username"), email = p.s("email");
    String password = p.s("password") != null ? p.s("password") : p.s("password1");
    JSONObject errors = new JSONObject();
    if (username == null || username.trim().isEmpty()) {
      errors.put("username", new JSONArray().put("This field is required."));
    } else if (!username.matches("[A-Za-z0-9_.-]+")) {
      errors.put("username", new JSONArray().put("Enter a valid username."));
    } else if (userByName(username) != null) {
      errors.put("username", new JSONArray().put("A user with that username already exists."));
    }
    if (email == null || email.trim().isEmpty()) {
      errors.put("email", new JSONArray().put("This field is required."));
    } else if (!EMAIL.matcher(email).matches()) {
      errors.put("email", new JSONArray().put("Enter a valid email address."));
    } else if (userByName(email) != null) {
      errors.put("email", new JSONArray().put("A user with that email address already exists."));
    }
    if (password == null || password.isEmpty()) {
      errors.put("password", new JSONArray().put("This field is required."));
    }
    if (errors.length() > 0) {
      return new JSONObject().put("status", "error").put("errors", errors);
    }
    newUser(username, email, password);
    return new JSONObject().put("status", "ok");
  }

  /** Finds the user with that Facebook token, or creates one. */
  private JSONObject facebookRegister(String token) throws Exception {
    if (token == null || token.isEmpty()) {
      return fail("Facebook access token missing").put("authenticated", false);
    }
    U u = mUsers.values().stream().filter(x -> token.equals(x.fb)).findFirst().orElse(null);
    if (u == null) {
      u = newUser(null, null, null);
      u.fb = token;
    }
    return session(u);
  }

  private JSONObject facebookFriends(String token) throws Exception {
    JSONObject r = ok();
    JSONArray friends = new JSONArray();
    for (U u : mUsers.values()) {
      if (u.fb != null && u.fb.equals(token)) {
        r.put("token", token(u)).put("user", user(u));
      } else if (u.fb != null) {
        friends.put(user(u));
      }
    }
    return r.put("new_friends", mSeed.getJSONArray("facebook_new_friends")).put("friends", friends);
  }

  // ---------------------------------------------------------------- lists

  /** The content's publisher, or for a trend the publishers of its looks. */
  private List<Long> pubs(Cont c) {
    List<Long> r = c.looks.stream().map(k -> k.pub).collect(Collectors.toList());
    if (c.type != 2) {
      r.add(c.pub);
    }
    return r;
  }

  private JSONObject content(U me, P p) throws Exception {
    String filter = p.s("filter");
    List<Cont> l = mContents.values().stream().filter(c -> p.get("publisher") != null
        ? pubs(c).contains(p.l("publisher", 0))
        : "followers".equals(filter) ? pubs(c).stream().anyMatch(x -> savedPublisher(me == null ? 0 : me.id, x))
        : !"saved".equals(filter) || me != null && savedContent(me.id, c.id)).collect(Collectors.toList());
    Collections.sort(l, (a, b) -> Long.compare(b.t, a.t));
    JSONArray r = new JSONArray();
    for (Cont c : page(l, p, 10)) {
      r.put(content(me, c));
    }
    return new JSONObject().put("content", new JSONObject().put("count", l.size()).put("results", r));
  }

  private JSONObject content(U me, Cont c) throws Exception {
    JSONObject o = new JSONObject().put("id", c.id).put("content_type", c.type)
        .put("content_type_txt", c.seed.getString("type_txt")).put("published_at", time(c.t)).put("title", c.title)
        .put("sub_title", c.seed.getString("sub_title")).put("description", c.seed.getString("description"))
        .put("deeplink", "calvorix://app/content/" + c.id).put("saved", me != null && savedContent(me.id, c.id))
        .put("entered", me != null && giveawayEntries(c.id).contains(me.username));
    if (c.type != 2) {
      o.put("publisher", publisher(me, c.pub));
    }
    JSONObject body = new JSONObject();
    if (c.type == 4) {
      body.put("items", items(me, c.items, true));
    } else if (c.type == 5) {
      body.put("image_desktop", img("yellow")).put("rules", c.seed.getString("rules"))
          .put("terms_and_conditions", c.seed.getString("terms_and_conditions")).put("url", c.seed.getString("url"));
    } else {
      JSONArray looks = new JSONArray();
      for (Look k : c.looks) {
        looks.put(new JSONObject().put("image", k.image).put("publisher", publisher(me, k.pub))
            .put("items", items(me, k.items, false)));
      }
      body.put("looks", looks);
    }
    return o.put("content", body);
  }

  private JSONObject publisher(U me, long id) throws Exception {
    return new JSONObject(mPublishers.get(id).toString()).put("saved", me != null && savedPublisher(me.id, id));
  }

  /** Content items: the entities with the caller's love status; list items get two alternatives. */
  private JSONArray items(U me, long[] ids, boolean alternatives) throws Exception {
    JSONArray a = new JSONArray();
    for (long id : ids) {
      Ent e = mEntities.get(id);
      Shop s = mShops.get(e.shop);
      String status = me == null ? null : loveStatus(me.id, id);
      JSONObject o = new JSONObject().put("entity_id", id).put("name", e.name).put("image", e.image).put("url", e.url)
          .put("deeplink", "calvorix://app/item/" + id).put("price_fmt", e.price).put("loves", loveCount(id))
          .put("site", new JSONObject().put("name", s.name).put("url", "http://" + s.domain + "/"))
          .put("saved", status == null ? "" : status);
      if (alternatives) {
        o.put("alternatives", items(me, mEntities.values().stream().filter(x -> x.shop == e.shop && x.id != id)
            .limit(2).mapToLong(x -> x.id).toArray(), false));
      }
      a.put(o);
    }
    return a;
  }

  private JSONObject publishers(U me, P p) throws Exception {
    JSONArray r = new JSONArray();
    for (Long id : page(mPublishers.keySet().stream().filter(x -> me != null && savedPublisher(me.id, x))
        .collect(Collectors.toList()), p, 1000)) {
      r.put(publisher(me, id));
    }
    return ok().put("content", new JSONObject().put("results", r));
  }

  private boolean onSite(Ent e, String site) {
    return site == null || mShops.get(e.shop).domain.replace('.', '_').equals(site);
  }

  private JSONObject loves(U me, P p) throws Exception {
    String type = String.valueOf(p.s("type")), site = p.s("site_id");
    long uid = p.l("user_id", 0);
    boolean mine = me != null && me.id == uid;
    List<Love> l = mLoves.stream().filter(v -> (type.equals("everyone") ? !v.priv
        : type.equals("user_feed") ? !v.priv && rel(uid, v.user) != null
        : type.equals("user") ? v.user == uid && (!v.priv || mine && site != null)
        : type.equals("user_private") && v.user == uid && v.priv && mine) && onSite(mEntities.get(v.entity), site))
        .collect(Collectors.toList());
    Collections.sort(l, (a, b) -> b.t != a.t ? Long.compare(b.t, a.t) : Long.compare(b.id, a.id));
    JSONArray items = new JSONArray();
    Set<Long> users = new LinkedHashSet<>(), entities = new LinkedHashSet<>();
    for (Love v : page(l, p, 30)) {
      items.put(love(v));
      users.add(v.user);
      users.add(mEntities.get(v.entity).creator);
      entities.add(v.entity);
    }
    return objectList(me, users, items, entities);
  }

  private JSONObject entities(U me, P p) throws Exception {
    String type = String.valueOf(p.s("type"));
    long uid = p.l("user_id", 0);
    List<Ent> l = mEntities.values().stream().filter(e -> (!type.equals("user_finds") || e.creator == uid)
        && (!type.startsWith("site_") || onSite(e, p.s("site_id")))).collect(Collectors.toList());
    Collections.sort(l, (a, b) -> Long.compare(b.t, a.t));
    if (type.endsWith("popular")) {
      Collections.sort(l, (a, b) -> loveCount(b.id) - loveCount(a.id));
    }
    JSONArray items = new JSONArray();
    Set<Long> users = new LinkedHashSet<>(), entities = new LinkedHashSet<>();
    for (Ent e : page(l, p, 30)) {
      items.put(entity(e, false));
      users.add(e.creator);
      entities.add(e.id);
    }
    return objectList(me, users, items, entities);
  }

  /** entities/<id>: the entity and its creator, public lovers, more from the same shop. */
  private JSONObject entity(U me, Ent e, P p) throws Exception {
    JSONArray lovers = new JSONArray(), mlt = new JSONArray();
    for (int i = mLoves.size() - 1; i >= 0 && lovers.length() < p.l("lovers", 10); i--) {
      if (mLoves.get(i).entity == e.id && !mLoves.get(i).priv) {
        lovers.put(user(mUsers.get(mLoves.get(i).user)));
      }
    }
    for (Ent x : mEntities.values()) {
      if (x.shop == e.shop && x.id != e.id && mlt.length() < p.l("mlt", 10)) {
        mlt.put(entity(x, true));
      }
    }
    JSONObject ol = objectList(me, Collections.<Long>emptyList(), new JSONArray(), Collections.singletonList(e.id))
        .getJSONObject("object_list");
    return ok().put("entity", entity(e, true)).put("lovers", lovers).put("object_list", ol).put("mlt", mlt);
  }

  private static JSONObject group(int category, String title, String group, long actor, long t, JSONArray objects,
      int count) throws Exception {
    return new JSONObject().put("actor_count", 1).put("activity_count", count).put("category", category)
        .put("title", title).put("group", group).put("updated_at", time(t)).put("actors", new JSONArray().put(actor))
        .put("objects", objects);
  }

  /** The caller's network: loves and finds of the users they follow, new items of the shops they follow. */
  private JSONObject aggregated(U me, P p) throws Exception {
    List<JSONObject> groups = new ArrayList<>();
    Set<Long> users = new LinkedHashSet<>(), entities = new LinkedHashSet<>();
    List<Ent> newest = new ArrayList<>(mEntities.values());
    Collections.reverse(newest);
    List<Love> loves = new ArrayList<>(mLoves);
    Collections.sort(loves, (a, b) -> Long.compare(b.t, a.t));
    for (Rel r : mFollows) {
      if (me == null || r.from != me.id) {
        continue;
      }
      JSONArray loved = new JSONArray(), finds = new JSONArray();
      List<Love> lv = loves.stream().filter(v -> v.user == r.to && !v.priv).collect(Collectors.toList());
      List<Ent> fd = newest.stream().filter(e -> e.creator == r.to).collect(Collectors.toList());
      for (Love v : lv.subList(0, Math.min(4, lv.size()))) {
        loved.put(love(v));
        users.add(mEntities.get(v.entity).creator);
        entities.add(v.entity);
      }
      for (Ent e : fd.subList(0, Math.min(4, fd.size()))) {
        finds.put(entity(e, false));
        entities.add(e.id);
      }
      users.add(r.to);
      if (!lv.isEmpty()) {
        groups.add(group(1, "loved " + lv.size() + " items", "love_" + r.to, r.to, lv.get(0).t, loved, lv.size()));
      }
      if (!fd.isEmpty()) {
        groups.add(group(2, "found " + fd.size() + " items", "find_" + r.to, r.to, fd.get(0).t, finds, fd.size()));
      }
    }
    for (Shop s : mShops.values()) {
      List<Ent> fd = newest.stream().filter(e -> e.shop == s.id).limit(4).collect(Collectors.toList());
      if (me == null || !mShopFollows.contains(me.id + ":" + s.id) || fd.isEmpty()) {
        continue;
      }
      JSONArray objects = new JSONArray();
      for (Ent e : fd) {
        objects.put(entity(e, false));
        users.add(e.creator);
        entities.add(e.id);
      }
      groups.add(group(4, "has " + fd.size() + " new items", "shop_" + s.id, fd.get(0).creator, fd.get(0).t, objects,
          fd.size()).put("shop", shop(s)));
    }
    Collections.sort(groups, (a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
    return objectList(me, users, new JSONArray(page(groups, p, 30)), entities);
  }

  private JSONObject users(U me, P p) throws Exception {
    String type = String.valueOf(p.s("type"));
    long uid = p.l("user_id", 0);
    JSONArray items = new JSONArray();
    List<Long> users = new ArrayList<>();
    if (type.equals("info")) {
      for (U u : page(mUsers.values().stream().filter(u -> u.groups.contains(p.s("user_group")))
          .collect(Collectors.toList()), p, 30)) {
        items.put(u.id);
        users.add(u.id);
      }
    } else {
      List<Rel> l = mFollows.stream().filter(r -> type.equals("followers") ? r.to == uid : r.from == uid)
          .collect(Collectors.toList());
      Collections.reverse(l);
      for (Rel r : page(l, p, 30)) {
        long other = type.equals("followers") ? r.from : r.to;
        items.put(new JSONObject().put("id", r.id).put("other", other));
        users.add(other);
      }
    }
    return objectList(me, users, items, Collections.<Long>emptyList());
  }

  private JSONObject shops(U me, P p) throws Exception {
    List<Shop> l = mShops.values().stream().filter(s -> p.get("user_id") != null
        ? mShopFollows.contains(p.s("user_id") + ":" + s.id)
        : !"featured".equals(p.s("shop_group")) || s.featured).collect(Collectors.toList());
    if ("popular".equals(p.s("shop_group"))) {
      Collections.sort(l, (a, b) -> shopFollowers(b) - shopFollowers(a));
    }
    JSONArray items = new JSONArray(), followed = new JSONArray();
    for (Shop s : page(l, p, 30)) {
      items.put(shop(s));
      if (me != null && mShopFollows.contains(me.id + ":" + s.id)) {
        followed.put(s.id);
      }
    }
    return ok().put("object_list", new JSONObject().put("items", items).put("followed_sites", followed));
  }

  /** Names containing q: users (username, display name), shops (name, domain), entities (name, shop name). */
  private JSONObject search(U me, P p) throws Exception {
    String q = String.valueOf(p.s("q")).toLowerCase(), types = String.valueOf(p.s("types"));
    JSONObject results = new JSONObject();
    JSONArray users = new JSONArray(), shops = new JSONArray(), entities = new JSONArray();
    for (U u : page(mUsers.values().stream().filter(u -> types.contains("users")
        && (u.username + " " + u.f.get("display_name")).toLowerCase().contains(q)).collect(Collectors.toList()), p, 30)) {
      users.put(user(u));
    }
    for (Shop s : page(mShops.values().stream().filter(s -> types.contains("shops")
        && (s.name + " " + s.domain).toLowerCase().contains(q)).collect(Collectors.toList()), p, 30)) {
      shops.put(shop(s));
    }
    List<Ent> l = mEntities.values().stream().filter(e -> types.contains("entities")
        && (e.name + " " + mShops.get(e.shop).name).toLowerCase().contains(q)).collect(Collectors.toList());
    Collections.reverse(l);
    Set<Long> creators = new LinkedHashSet<>();
    for (Ent e : page(l, p, 30)) {
      entities.put(entity(e, false));
      if (creators.add(e.creator) && !types.contains("users")) {
        users.put(user(mUsers.get(e.creator)));
      }
    }
    for (String t : new String[] {"users", "shops", "entities"}) {
      if (types.contains(t) || t.equals("users") && types.contains("entities")) {
        results.put(t, t.equals("users") ? users : t.equals("shops") ? shops : entities);
      }
    }
    return ok().put("results", results);
  }

  /** A known URL is loved by the caller (first_find false); a new one becomes the caller's find. */
  private JSONObject addItem(U me, P p) throws Exception {
    String url = p.s("url");
    if (me == null || url == null || url.isEmpty()) {
      return fail(me == null ? "Log in first" : "The item has no URL");
    }
    long id = entityByUrl(url);
    boolean first = id < 0;
    if (first) {
      String host = new URL(url).getHost();
      Shop s = shopByDomain(host) != null ? shopByDomain(host) : addShop(host, host, "grey");
      id = addEnt(p.s("title") != null ? p.s("title") : host, p.s("image_url") != null ? p.s("image_url") : img("grey"),
          url, s, me.id, System.currentTimeMillis()).id;
    }
    doLove(me, id, true, false);
    return ok().put("first_find", first);
  }

  /** Title and image URLs of the page at url (fetched outside the state lock), or the blocked flag. */
  private JSONObject scrape(String url) throws Exception {
    JSONObject r = new JSONObject().put("title", "").put("blocked", false).put("url", url);
    JSONArray images = new JSONArray();
    try {
      URL u = new URL(url);
      JSONArray blocked;
      synchronized (this) {
        blocked = mSeed.getJSONArray("blocked_domains");
      }
      for (int i = 0; i < blocked.length(); i++) {
        if (u.getHost().equals(blocked.getString(i)) || u.getHost().endsWith("." + blocked.getString(i))) {
          return r.put("blocked", true).put("images", images).put("success", true).put("errors", new JSONArray());
        }
      }
      HttpURLConnection c = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
      c.setConnectTimeout(5000);
      c.setReadTimeout(5000);
      String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      Matcher t = TITLE.matcher(html), m = IMG.matcher(html);
      while (m.find()) {
        images.put(new URL(c.getURL(), m.group(1)).toString());
      }
      return r.put("title", t.find() ? t.group(1).trim() : "").put("url", c.getURL().toString()).put("images", images)
          .put("success", true).put("errors", new JSONArray());
    } catch (IOException e) {
      return r.put("images", images).put("success", false).put("errors", new JSONArray().put(e.toString()));
    }
  }

  // ---------------------------------------------------------------- notifications

  /** The caller's notifications, newest first; mark_seen=1 marks the returned ones seen (after answering). */
  private JSONObject notifications(U me, P p) throws Exception {
    JSONObject users = new JSONObject(), entities = new JSONObject();
    JSONArray list = new JSONArray();
    if (me == null) {
      return fail("Log in first").put("users", users).put("entities", entities).put("object_list", list);
    }
    List<Note> l = mNotes.stream().filter(t -> t.user == me.id).collect(Collectors.toList());
    Collections.sort(l, (a, b) -> Long.compare(b.t, a.t));
    int unread = unreadCount(me.id);
    for (Note t : page(l, p, 30)) {
      for (long a : t.actors) {
        users.put(String.valueOf(a), user(mUsers.get(a)));
      }
      for (long o : t.objects) {
        Ent e = mEntities.get(o);
        if (e != null) {
          entities.put(String.valueOf(o), entity(e, false));
          users.put(String.valueOf(e.creator), user(mUsers.get(e.creator)));
        }
      }
      list.put(new JSONObject().put("id", t.id).put("title", t.title).put("message", t.message)
          .put("updated_at", t.t / 1000).put("seen", t.seen).put("activity_count", t.actors.length * t.objects.length)
          .put("entity_count", t.objects.length).put("actor_count", t.actors.length).put("actor_ids", array(t.actors))
          .put("object_ids", array(t.objects)));
      t.seen |= "1".equals(p.s("mark_seen"));
    }
    return ok().put("users", users).put("entities", entities).put("object_list", list).put("unread_count", unread);
  }

  private JSONObject notification(String id) throws Exception {
    Note t = found(mNotes.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null));
    JSONObject actors = new JSONObject(), entities = new JSONObject(), byActor = new JSONObject(),
        byEntity = new JSONObject();
    for (long a : t.actors) {
      actors.put(String.valueOf(a), user(mUsers.get(a)));
      byActor.put(String.valueOf(a), array(t.objects));
    }
    for (long o : t.objects) {
      Ent e = mEntities.get(o);
      if (e != null) {
        entities.put(String.valueOf(o), entity(e, false));
        actors.put(String.valueOf(e.creator), user(mUsers.get(e.creator)));
        byEntity.put(String.valueOf(o), array(t.actors));
      }
    }
    return ok().put("actors_data", actors).put("entities_data", entities).put("notification", new JSONObject()
        .put("id", t.id).put("verb", t.verb).put("actor_ids", array(t.actors)).put("object_ids", array(t.objects))
        .put("actor_groups", byActor).put("entity_groups", byEntity));
  }

  // ---------------------------------------------------------------- HTML pages

  private static String page(String title, String body) {
    return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
  }

  /** html/about, html/forgot_password, html/page/<name> (seeded pages for scrape), html/settings (GET, POST). */
  private Object html(U me, String[] s, P p, String method) throws Exception {
    String what = s.length > 1 ? s[1] : "";
    if (what.equals("about")) {
      return page("About Calvorix", "<p>Calvorix: find, love and share the things you like.</p>");
    } else if (what.equals("forgot_password")) {
      return page("Forgot password", method.equals("POST") ? "<p>If " + p.s("email")
          + " is known, a reset link is on its way.</p>"
          : "<form method=\"post\"><input name=\"email\" type=\"email\"><input type=\"submit\" value=\"Send\"></form>");
    } else if (what.equals("page") && s.length > 2) {
      JSONObject pg = found(mSeed.getJSONObject("pages").optJSONObject(s[2]));
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < pg.getJSONArray("images").length(); i++) {
        b.append("<img src=\"").append(pg.getJSONArray("images").getString(i)).append("\">");
      }
      return page(pg.getString("title"), b.toString());
    } else if (!what.equals("settings")) {
      throw new NotFound();
    } else if (me == null) {
      return method.equals("POST") ? (Object) 403 : page("Settings", "<p>Log in first.</p>");
    }
    if (method.equals("POST")) {
      for (String k : new String[] {"first_name", "last_name", "gender", "city", "country", "about_me",
          "twitter_username", "blog_url", "facebook_display_url", "website_url"}) {
        if (p.get(k) != null) {
          me.f.put(k, p.s(k));
        }
      }
      // the shown name follows the first and last name
      String shown = (me.f.getOrDefault("first_name", "") + " " + me.f.getOrDefault("last_name", "")).trim();
      if (!shown.isEmpty()) {
        me.f.put("display_name", shown);
      }
      String og = String.valueOf(p.s("facebook_open_graph"));
      if (p.get("facebook_open_graph") != null) {
        me.f.put("facebook_open_graph", og.equals("2") ? "true" : og.equals("3") ? "false" : "");
      }
      if (p.get("love") != null) {
        me.f.put("love_notification_settings", p.s("love"));
      }
      if (p.get("follow") != null) {
        me.f.put("follow_notification_settings", p.s("follow"));
      }
      if (p.get("date_of_birth_year") != null) {
        me.f.put("date_of_birth", String.format("%s-%02d-%02d", p.s("date_of_birth_year"),
            Integer.parseInt(p.s("date_of_birth_month")), Integer.parseInt(p.s("date_of_birth_day"))));
      }
      for (String k : new String[] {"image", "header_image"}) {
        if (p.get(k) instanceof byte[]) {
          String name = "u" + me.id + "-" + mNext++ + (String.valueOf(p.s(k + ".filename")).endsWith(".png") ? ".png"
              : ".jpg");
          mUploads.put(name, (byte[]) p.get(k));
          me.f.put(k, BASE + "img/" + name);
        }
      }
    }
    StringBuilder b = new StringBuilder("<form method=\"post\" enctype=\"multipart/form-data\">");
    for (Map.Entry<String, String> e : new TreeMap<>(me.f).entrySet()) {
      b.append("<p>").append(e.getKey()).append(" <input name=\"").append(e.getKey()).append("\" value=\"")
          .append(String.valueOf(e.getValue()).replace("\"", "&quot;")).append("\"></p>");
    }
    return page("Settings", b.append("<input type=\"submit\" value=\"Save\"></form>").toString());
  }
}
