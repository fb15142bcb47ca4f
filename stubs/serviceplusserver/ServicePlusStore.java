// Stand-in for the ServicePlus backend (not available): the data side of the local server. It reads
// the data files (config, issues, subscription products, library extras, users, entitlements and
// store grants), decides what a session token or a device owns, verifies store purchases against
// the grants and keeps what changes (purchases, downloads, push registrations) in memory.
package serviceplusserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ServicePlusStore {

    /** A request the server answers with an error status instead of doing the work. */
    public static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What one user or one device owns: issue ids, and subscription ids with their expiry (or null). */
    static final class Owned {
        final Set<Long> issues = new LinkedHashSet<>();
        final Map<Long, String> subscriptions = new LinkedHashMap<>();
    }

    final ObjectMapper mapper = new ObjectMapper();
    final File dataDir;
    final ObjectNode config;
    final ObjectNode libraryExtras;
    final ArrayNode issues;
    final ArrayNode products;
    final ObjectNode users;
    final ObjectNode entitlements;
    final ArrayNode googleGrants;
    final ArrayNode amazonGrants;

    final Set<String> activeTokens = new HashSet<>();
    final Map<String, String> deviceLogin = new HashMap<>();
    final Map<String, Owned> deviceOwned = new LinkedHashMap<>();
    final List<long[]> downloads = new ArrayList<>();
    final List<String> pushRegistrations = new ArrayList<>();

    public ServicePlusStore(File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = (ObjectNode) read("config.json");
        libraryExtras = (ObjectNode) read("library.json");
        issues = (ArrayNode) read("issues.json");
        products = (ArrayNode) read("subscription_products.json");
        users = (ObjectNode) read("users.json");
        entitlements = (ObjectNode) read("entitlements.json");
        JsonNode grants = read("grants.json");
        googleGrants = (ArrayNode) grants.get("google");
        amazonGrants = (ArrayNode) grants.get("amazon");
        // Every session token in users.json is live until its user logs out.
        for (JsonNode user : users) {
            activeTokens.add(user.get("session_token").asText());
        }
    }

    private JsonNode read(String name) throws IOException {
        return mapper.readTree(new File(dataDir, name));
    }

    // Sessions

    /** Login of a live session token; null for no token; refused for a token that is not live. */
    synchronized String loginForToken(String token) throws Refused {
        if (token == null || token.isEmpty()) {
            return null;
        }
        if (activeTokens.contains(token)) {
            for (Iterator<Map.Entry<String, JsonNode>> it = users.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> user = it.next();
                if (token.equals(user.getValue().get("session_token").asText())) {
                    return user.getKey();
                }
            }
        }
        throw new Refused(401, "unknown session token");
    }

    /** The user's session token when the password matches, else null. */
    synchronized String login(String login, String password) {
        JsonNode user = login == null ? null : users.get(login);
        if (user == null || !user.get("password").asText().equals(password)) {
            return null;
        }
        String token = user.get("session_token").asText();
        activeTokens.add(token);
        return token;
    }

    synchronized void logout(String token) {
        activeTokens.remove(token);
    }

    /** Remembers who is signed in on a device (null: nobody), as its library calls say. */
    synchronized void bindDevice(String device, String login) {
        deviceLogin.put(device, login);
    }

    /** The login bound to the device while its session is still live, else null. */
    synchronized String boundLogin(String device) {
        String login = deviceLogin.get(device);
        return login != null && activeTokens.contains(users.get(login).get("session_token").asText()) ? login : null;
    }

    // Catalogue

    ObjectNode issue(long id) {
        return find(issues, id);
    }

    ObjectNode product(long id) {
        return find(products, id);
    }

    /** An issue by its id, or by its "slug" (the key the migration of old issues asks with). */
    ObjectNode issueBySlug(String slug) {
        for (JsonNode issue : issues) {
            if (slug.equals(issue.get("id").asText()) || slug.equals(issue.path("slug").asText(null))) {
                return (ObjectNode) issue;
            }
        }
        return null;
    }

    private static ObjectNode find(ArrayNode list, long id) {
        for (JsonNode item : list) {
            if (item.get("id").asLong() == id) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** The id of the issue or product whose product_identifiers[store] is sku, or -1. */
    static long idForSku(ArrayNode list, String store, String sku) {
        for (JsonNode item : list) {
            if (sku != null && sku.equals(item.path("product_identifiers").path(store).asText(null))) {
                return item.get("id").asLong();
            }
        }
        return -1;
    }

    /** The issue as the client sees it: without the server's own keys. */
    ObjectNode clientView(ObjectNode issue) {
        ObjectNode copy = issue.deepCopy();
        copy.remove("content_dir");
        copy.remove("free");
        return copy;
    }

    /** Looks up the ids of a comma list; unknown ids are left out, and none known is refused. */
    ArrayNode lookup(ArrayNode list, String idList, boolean isIssue) throws Refused {
        ArrayNode answer = mapper.createArrayNode();
        for (String part : idList.split(",")) {
            ObjectNode item = find(list, parseId(part));
            if (item != null) {
                answer.add(isIssue ? clientView(item) : item);
            }
        }
        if (answer.size() == 0) {
            throw new Refused(404, "no such id: " + idList);
        }
        return answer;
    }

    static long parseId(String text) throws Refused {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Refused(400, "not an id: " + text);
        }
    }

    // Ownership

    private Owned ownedByDevice(String device) {
        Owned owned = deviceOwned.get(device);
        if (owned == null) {
            owned = new Owned();
            deviceOwned.put(device, owned);
        }
        return owned;
    }

    /** What the user (if logged in) and the device own together; expired subscriptions are left out. */
    synchronized Owned owned(String login, String device) {
        Owned all = new Owned();
        JsonNode user = login == null ? null : entitlements.get(login);
        if (user != null) {
            for (JsonNode id : user.path("issues")) {
                all.issues.add(id.asLong());
            }
            for (JsonNode sub : user.path("subscriptions")) {
                all.subscriptions.put(sub.get("id").asLong(), sub.path("expires_at").asText(null));
            }
        }
        Owned fromDevice = deviceOwned.get(device);
        if (fromDevice != null) {
            all.issues.addAll(fromDevice.issues);
            all.subscriptions.putAll(fromDevice.subscriptions);
        }
        all.subscriptions.values().removeIf(ServicePlusStore::isPast);
        return all;
    }

    /** Issues owned, free issues ("free": true), every issue while a subscription is active (all-access), and the inclusive issue. */
    Set<Long> entitledIssues(String login, String device) {
        Owned owned = owned(login, device);
        Set<Long> ids = new LinkedHashSet<>(owned.issues);
        for (JsonNode issue : issues) {
            if (!owned.subscriptions.isEmpty() || issue.path("free").asBoolean()) {
                ids.add(issue.get("id").asLong());
            }
        }
        long inclusive = config.path("inclusive_issue_id").asLong();
        if (inclusive != 0 && issue(inclusive) != null) {
            ids.add(inclusive);
        }
        return ids;
    }

    ObjectNode library(String login, String device) {
        ObjectNode lib = libraryExtras.deepCopy();
        ArrayNode available = lib.putArray("available_issues");
        for (JsonNode issue : issues) {
            available.add(issue.get("id").asLong());
        }
        ArrayNode entitled = lib.putArray("entitlements");
        for (long id : entitledIssues(login, device)) {
            entitled.add(id);
        }
        ArrayNode availableSubs = lib.putArray("available_subscription_products");
        for (JsonNode product : products) {
            if (product.path("available").asBoolean()) {
                availableSubs.add(product.get("id").asLong());
            }
        }
        ArrayNode active = lib.putArray("active_subscription_products");
        for (Map.Entry<Long, String> sub : owned(login, device).subscriptions.entrySet()) {
            active.addObject().put("id", sub.getKey()).put("expires_at", sub.getValue());
        }
        return lib;
    }

    static boolean isPast(String date) {
        return date != null && parseDate(date) < System.currentTimeMillis();
    }

    /** Dates are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'", as the client reads them; -1 when unreadable. */
    static long parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    // Purchases

    /** Test hook standing for the store's own record of a sale: nothing is granted otherwise. */
    public synchronized void grantGoogle(String productId, String purchaseToken, String expiresAt) {
        googleGrants.addObject().put("product_id", productId).put("purchase_token", purchaseToken)
                .put("expires_at", expiresAt);
    }

    public synchronized void grantAmazon(String userId, String token, String sku) {
        amazonGrants.addObject().put("user_id", userId).put("token", token).put("sku", sku);
    }

    private static boolean granted(ArrayNode grants, String... keyValues) {
        for (JsonNode grant : grants) {
            boolean all = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                all &= keyValues[i + 1] != null && keyValues[i + 1].equals(grant.path(keyValues[i]).asText(null));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private JsonNode parseJson(String text) throws Refused {
        try {
            JsonNode node = mapper.readTree(text);
            if (node.isObject()) {
                return node;
            }
        } catch (IOException e) {
            // answered below
        }
        throw new Refused(400, "receipt is not a JSON object");
    }

    /** v5/purchases: a Google receipt is kept only when its product exists and Google granted its token. */
    synchronized void purchaseGoogle(String device, String type, String receipt, String signature) throws Refused {
        if (receipt == null || signature == null || signature.isEmpty() || type == null) {
            throw new Refused(400, "google_receipt, google_signature and purchase_type are required");
        }
        JsonNode data = parseJson(receipt);
        String sku = data.path("productId").asText(null);
        String token = data.path("purchaseToken").asText(null);
        boolean subscription = type.equals("subscription");
        if (!subscription && !type.equals("issue")) {
            throw new Refused(400, "unknown purchase_type: " + type);
        }
        long id = idForSku(subscription ? products : issues, "google", sku);
        if (id < 0) {
            throw new Refused(404, "unknown product: " + sku);
        }
        if (data.path("purchaseState").asInt(0) != 0 || !granted(googleGrants, "product_id", sku, "purchase_token", token)) {
            throw new Refused(403, "purchase not verified");
        }
        Owned owned = ownedByDevice(device);
        if (subscription) {
            String expires = null;
            for (JsonNode grant : googleGrants) {
                if (token.equals(grant.path("purchase_token").asText())) {
                    expires = grant.path("expires_at").asText(null);
                }
            }
            owned.subscriptions.put(id, expires);
        } else {
            owned.issues.add(id);
        }
    }

    /** v5/purchases/delete: drops this device's record of a Google subscription. */
    synchronized void deleteGoogleSubscription(String device, String sku) throws Refused {
        long id = idForSku(products, "google", sku);
        if (id < 0) {
            throw new Refused(404, "unknown subscription: " + sku);
        }
        ownedByDevice(device).subscriptions.remove(id);
    }

    /** Base64 as the client sends it (Base64.DEFAULT: broken into lines). */
    static String decodeBase64(String text) throws Refused {
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new Refused(400, "not Base64");
        }
    }

    /**
     * Checks one Amazon receipt ({userId, token, itemType, sku[, subscriptionPeriod]}) and returns the
     * change it makes: {1, productId} or {0, issueId} with the subscription end date, not applied yet.
     */
    private Object[] checkAmazon(JsonNode receipt, String pathSku) throws Refused {
        String sku = receipt.path("sku").asText(null);
        String itemType = receipt.path("itemType").asText("");
        if (pathSku != null && !pathSku.equals(sku)) {
            throw new Refused(400, "receipt is for another sku");
        }
        boolean subscription = itemType.equals("SUBSCRIPTION");
        if (!subscription && !itemType.equals("ENTITLED")) {
            throw new Refused(400, "unsupported item type: " + itemType);
        }
        long id = idForSku(subscription ? products : issues, "amazon", sku);
        if (id < 0) {
            throw new Refused(404, "unknown product: " + sku);
        }
        if (!granted(amazonGrants, "user_id", receipt.path("userId").asText(null),
                "token", receipt.path("token").asText(null), "sku", sku)) {
            throw new Refused(403, "purchase not verified");
        }
        String end = null;
        if (subscription) {
            end = receipt.path("subscriptionPeriod").path("endDate").asText(null);
            if (end != null && parseDate(end) < 0) {
                throw new Refused(400, "unreadable endDate: " + end);
            }
        }
        return new Object[] { subscription, id, end };
    }

    private void applyAmazon(String device, Object[] change) {
        Owned owned = ownedByDevice(device);
        if ((Boolean) change[0]) {
            owned.subscriptions.put((Long) change[1], (String) change[2]);
        } else {
            owned.issues.add((Long) change[1]);
        }
    }

    /** v5/markets/amazon/purchase/{issue|subscription}/{sku}. */
    synchronized void purchaseAmazon(String device, boolean subscription, String sku, String receipt) throws Refused {
        Object[] change = checkAmazon(parseJson(decodeBase64(receipt)), sku);
        if ((Boolean) change[0] != subscription) {
            throw new Refused(400, "item type does not match the call");
        }
        applyAmazon(device, change);
    }

    /** v5/markets/amazon/update_purchases: all receipts are verified before any is kept. */
    synchronized int updateAmazon(String device, String updates) throws Refused {
        List<Object[]> changes = new ArrayList<>();
        for (JsonNode receipt : parseJson(decodeBase64(updates)).path("receipts")) {
            changes.add(checkAmazon(parseJson(decodeBase64(receipt.asText())), null));
        }
        for (Object[] change : changes) {
            applyAmazon(device, change);
        }
        return changes.size();
    }

    // Downloads and push

    synchronized void reportDownload(long issueId, int mibId) throws Refused {
        ObjectNode issue = issue(issueId);
        if (issue == null || issue.path("mib_id").asInt() != mibId) {
            throw new Refused(404, "no mib " + mibId + " for issue " + issueId);
        }
        downloads.add(new long[] { issueId, mibId });
    }

    public synchronized List<long[]> downloadsReported() {
        return new ArrayList<>(downloads);
    }

    synchronized void registerPush(String registrationId) throws Refused {
        if (registrationId == null || registrationId.isEmpty()) {
            throw new Refused(400, "registration_id is required");
        }
        pushRegistrations.remove(registrationId);
        pushRegistrations.add(registrationId);
    }

    public synchronized List<String> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    // Content

    /** The issue folder (content_dir, from the data folder) zipped with issue.xml at the root; entries sorted and dated by file, so the bytes repeat. */
    byte[] buildMib(ObjectNode issue) throws IOException, Refused {
        File dir = new File(issue.path("content_dir").asText(""));
        dir = dir.isAbsolute() ? dir : new File(dataDir, dir.getPath());
        if (!new File(dir, "issue.xml").isFile()) {
            throw new Refused(500, "the folder of issue " + issue.get("id") + " has no issue.xml");
        }
        Path root = dir.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                entry.setTime(file.toFile().lastModified());
                zip.putNextEntry(entry);
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
