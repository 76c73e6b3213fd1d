/*
 * Part of the stand-in for the operator's backend (stubs/, not shipped with the app): builds the
 * server pages (SPID JSON), the invoice PDFs, the images and the HTML pages from the data file, and
 * applies the form submits to the stored data.
 */
package stubs.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of the stand-in. Layout, id and drawable names are app resources, resolved by name by
 * the page engine.
 */
@SuppressWarnings("unchecked")
final class Pages {

    // Page layouts, by page type
    private static final String PAGE_DETAIL = "spid_page_detail";
    private static final String PAGE_LIST = "holder_list_default";
    private static final String PAGE_FORM = "spid_page_form";
    private static final String PAGE_WEB = "lisa_webview_layout";
    private static final String PAGE_TABS = "spid_page_tabs";
    // Item layouts and the ids of their views
    private static final String ITEM_LINK = "item_generic_simple";
    private static final String ITEM_TEXT = "item_generic_two_lines";
    private static final String ITEM_SECTION = "item_section_header";
    private static final String ITEM_INPUT = "item_form_input";
    private static final String INPUT_TEXT = "spid_input_text";
    private static final String INPUT_CHECKBOX = "spid_input_checkbox";
    private static final String INPUT_LIST = "spid_input_listpicker";
    private static final String INPUT_LIST_ENTRY = "item_listpicker_simple";
    private static final String INPUT_SCAN = "spid_input_scan";
    private static final String INPUT_POSITION = "input";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String ICON = "icon";
    private static final String AMOUNT = "amount";
    private static final String ITEM_ACTION = "action";
    // Drawables of the action icons
    private static final String ICON_VALIDATE = "local://ic_check";
    private static final String ICON_CANCEL = "local://ic_close";
    private static final String ICON_MAIN = "local://ic_info";
    private static final String ICON_LOGOUT = "local://ic_logout";
    private static final String ICON_SETTINGS = "local://ic_settings";

    private final Map<String, Object> data;

    Pages(Map<String, Object> data) {
        this.data = data;
    }

    // ------------------------------------------------------------------------------------------
    // Data
    // ------------------------------------------------------------------------------------------

    Map<String, Object> user(String login) {
        for (Map<String, Object> user : list(data, "users")) {
            if (user.get("login").equals(login)) {
                return user;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> line(Map<String, Object> user, String number) {
        for (Map<String, Object> line : list(user, "lines")) {
            if (str(line, "number").equals(number)) {
                return line;
            }
        }
        return null;
    }

    /** "0612345678" as "06 12 34 56 78". */
    private static String phone(String number) {
        return number.replaceAll("(\\d\\d)(?=\\d)", "$1 ");
    }

    /** Sum of amounts written "19,99 EUR", in the currency of the first one. */
    private static String sum(List<String> amounts) {
        BigDecimal total = BigDecimal.ZERO;
        String currency = "EUR";
        for (int i = 0; i < amounts.size(); i++) {
            String[] parts = amounts.get(i).trim().split(" ");
            total = total.add(new BigDecimal(parts[0].replace(',', '.')));
            if (i == 0 && parts.length > 1) {
                currency = parts[1];
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') + " " + currency;
    }

    private static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value);
    }

    // ------------------------------------------------------------------------------------------
    // JSON building blocks (keys are the field names of the app's page classes)
    // ------------------------------------------------------------------------------------------

    /** A JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    static Map<String, Object> success() {
        return obj("returnCode", 0, "message", "");
    }

    static Map<String, Object> error(int code, String message) {
        return obj("returnCode", code, "message", message);
    }

    static Map<String, Object> sessionExpired() {
        return error(1, "Votre session a expiré. Veuillez vous reconnecter.");
    }

    static Map<String, Object> answer(String key, Map<String, Object> content) {
        Map<String, Object> answer = success();
        answer.put(key, content);
        return answer;
    }

    private static Map<String, Object> view(String type, String title, String layout, String navigation,
                                            List<Object> sections, List<Object> actions) {
        return obj("type", type, "title", title, "layout", layout, "navigationType", navigation,
                "sections", sections, "actions", actions);
    }

    private static Map<String, Object> section(Map<String, Object> header, List<Object> items) {
        return obj("sectionHeaderItem", header, "items", items);
    }

    private static Map<String, Object> item(String layout, Map<String, Object> link, Map<String, Object>... outputs) {
        return obj("layout", layout, "outputs", new ArrayList<Object>(Arrays.asList(outputs)), "link", link);
    }

    private static Map<String, Object> label(String position, String value) {
        return obj("type", "LABEL", "position", position, "value", value);
    }

    private static Map<String, Object> amount(String position, String value) {
        return obj("type", "AMOUNT", "position", position, "value", value);
    }

    private static Map<String, Object> image(String position, String value) {
        return obj("type", "IMAGE", "position", position, "value", value);
    }

    private static Map<String, Object> link(String url, String type, String method) {
        return obj("url", url, "type", type, "method", method);
    }

    private static Map<String, Object> page(String url) {
        return link(url, "RELATIVE", "GET");
    }

    private static Map<String, Object> nativeLink(String url) {
        return link(url, "NATIVE", null);
    }

    private static Map<String, Object> action(String type, String title, String icon, Map<String, Object> link) {
        return obj("type", type, "title", title, "icon", icon, "link", link);
    }

    private static Map<String, Object> input(String type, String name, String value, String layout) {
        return obj("type", type, "name", name, "value", value, "layout", layout,
                "position", "HIDDEN".equals(type) ? null : INPUT_POSITION);
    }

    private static Map<String, Object> requirement(String type, String value, String message) {
        return obj("type", type, "value", value, "errorMessage", message);
    }

    private static List<Object> items(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    // ------------------------------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------------------------------

    /** The answer to the page at "spid/&lt;page&gt;", or null for an unknown page. */
    Map<String, Object> page(String page, BackendServer.Request request) {
        switch (page) {
            case "forgotten_password":
                return withoutMenu(forgottenPassword());
            case "forgotten_password/submit":
                return forgottenPasswordSubmit(request.params.get("login"));
            case "useful_numbers":
                return withoutMenu(usefulNumbers());
            case "faq":
                return withoutMenu(faq());
            case "cgu":
                return withoutMenu(webPage("Conditions générales", request.base + "web/cgu"));
            case "help":
                return help();
            default:
                break;
        }
        Map<String, Object> user = request.user;
        boolean known = page.equals("home") || page.equals("consumption") || page.equals("invoices")
                || page.equals("alerts") || page.equals("alerts/submit") || page.equals("account")
                || page.equals("offers") || page.equals("photo") || page.equals("photo/submit")
                || page.startsWith("lines/");
        if (!known) {
            return null;
        }
        if (user == null) {
            return sessionExpired();
        }
        switch (page) {
            case "home":
                return home(user, request.base);
            case "consumption":
                return consumptionTabs(user);
            case "invoices":
                return invoices(user);
            case "alerts":
                return alertsForm(user, null);
            case "alerts/submit":
                return alertsSubmit(user, request.params);
            case "account":
                return account(user, null);
            case "offers":
                return webPage("Nos offres", request.base + "web/offers");
            case "photo":
                return photoForm();
            case "photo/submit":
                return photoSubmit(user, request.files);
            default:
                Map<String, Object> line = line(user, page.substring("lines/".length()));
                return line == null ? null : lineDetail(line);
        }
    }

    /** The home page (ROOT) of the logged-in user, linking to the other pages. */
    private Map<String, Object> home(Map<String, Object> user, String base) {
        List<Object> lines = items();
        for (Map<String, Object> line : list(user, "lines")) {
            String number = str(line, "number");
            Map<String, Object> row = item(ITEM_TEXT, page("spid/lines/" + number), label(TITLE, phone(number)),
                    label(TEXT, str(line, "plan")), image(ICON, base + "img/line-" + number + ".png"));
            Map<String, Object> invoices = action("LINK", "Mes factures", null, page("spid/invoices"));
            invoices.put("position", ITEM_ACTION);
            row.put("actions", items(invoices));
            lines.add(row);
        }
        List<Object> menu = items(
                item(ITEM_LINK, page("spid/consumption"), label(TITLE, "Ma consommation")),
                item(ITEM_LINK, page("spid/invoices"), label(TITLE, "Mes factures")),
                item(ITEM_LINK, page("spid/alerts"), label(TITLE, "Mes alertes")),
                item(ITEM_LINK, page("spid/account"), label(TITLE, "Mon compte"), image(ICON, "local://ic_person")),
                item(ITEM_LINK, page("spid/offers"), label(TITLE, "Nos offres")),
                item(ITEM_LINK, page("spid/help"), label(TITLE, "Aide"), image(ICON, "local://ic_help")));
        Map<String, Object> view = view("DETAIL", "Bonjour " + str(user, "name"), PAGE_DETAIL, "ROOT",
                items(section(item(ITEM_SECTION, null, label(TITLE, "Mes lignes")), lines),
                        section(item(ITEM_SECTION, null, label(TITLE, "Mon espace")), menu)),
                items(action("MAIN_LINK", "Ma consommation", ICON_MAIN, page("spid/consumption")),
                        action("LINK", "Se déconnecter", ICON_LOGOUT, nativeLink("disconnect"))));
        return answer("view", view);
    }

    /** Tabs page: one tab a line, each loaded from its own link when shown. */
    private Map<String, Object> consumptionTabs(Map<String, Object> user) {
        List<Object> tabs = items();
        for (Map<String, Object> line : list(user, "lines")) {
            String number = str(line, "number");
            tabs.add(obj("tabItem", item(ITEM_SECTION, null, label(TITLE, phone(number))),
                    "selected", tabs.isEmpty(),
                    "source", obj("link", page("spid/lines/" + number))));
        }
        return answer("tabs", obj("title", "Ma consommation", "layout", PAGE_TABS, "tabViews", tabs));
    }

    /** Detail page: a line's consumption and amounts (plan fee, charges beyond the plan, total). */
    private Map<String, Object> lineDetail(Map<String, Object> line) {
        List<Object> usage = items();
        for (Map<String, Object> entry : list(line, "consumption")) {
            usage.add(item(ITEM_TEXT, null, label(TITLE, str(entry, "label")),
                    label(TEXT, str(entry, "used") + " sur " + str(entry, "included"))));
        }
        List<String> all = new ArrayList<>();
        all.add(str(line, "monthlyFee"));
        List<Object> amounts = items(item(ITEM_TEXT, null, label(TITLE, "Forfait mensuel"),
                amount(AMOUNT, str(line, "monthlyFee"))));
        for (Map<String, Object> extra : list(line, "extras")) {
            all.add(str(extra, "amount"));
            amounts.add(item(ITEM_TEXT, null, label(TITLE, str(extra, "label")), amount(AMOUNT, str(extra, "amount"))));
        }
        amounts.add(item(ITEM_TEXT, null, label(TITLE, "Total estimé du mois"), amount(AMOUNT, sum(all))));
        Map<String, Object> view = view("DETAIL", "Ligne " + phone(str(line, "number")), PAGE_DETAIL, null,
                items(section(item(ITEM_SECTION, null, label(TITLE, str(line, "plan"))), usage),
                        section(item(ITEM_SECTION, null, label(TITLE, "Montants")), amounts)),
                null);
        return answer("view", view);
    }

    /** List page: the invoices of every line; each one links to its PDF. */
    private Map<String, Object> invoices(Map<String, Object> user) {
        List<Object> sections = items();
        for (Map<String, Object> line : list(user, "lines")) {
            List<Object> rows = items();
            for (Map<String, Object> invoice : list(line, "invoices")) {
                rows.add(item(ITEM_TEXT, page("spid/invoices/" + str(invoice, "id") + ".pdf"),
                        label(TITLE, "Facture " + str(invoice, "month")),
                        label(TEXT, "Émise le " + str(invoice, "date")),
                        amount(AMOUNT, str(invoice, "amount"))));
            }
            sections.add(section(item(ITEM_SECTION, null, label(TITLE, "Ligne " + phone(str(line, "number")))), rows));
        }
        return answer("view", view("LIST", "Mes factures", PAGE_LIST, null, sections,
                items(action("MAIN_LINK", "Ma consommation", ICON_MAIN, page("spid/consumption")))));
    }

    /** Detail page: the user's account and notification choices. */
    private Map<String, Object> account(Map<String, Object> user, String notice) {
        Map<String, Object> choices = (Map<String, Object>) user.get("notifications");
        List<Object> rows = items();
        if (notice != null) {
            rows.add(item(ITEM_TEXT, null, label(TITLE, notice)));
        }
        rows.add(item(ITEM_TEXT, null, label(TITLE, "Nom"), label(TEXT, str(user, "name"))));
        rows.add(item(ITEM_TEXT, null, label(TITLE, "Identifiant"), label(TEXT, phone(str(user, "login")))));
        rows.add(item(ITEM_TEXT, null, label(TITLE, "E-mail"),
                label(TEXT, str(user, "email").isEmpty() ? "Non renseigné" : str(user, "email"))));
        rows.add(item(ITEM_TEXT, page("spid/alerts"), label(TITLE, "Alertes"), label(TEXT, alertsSummary(choices)
                + ("email".equals(choices.get("channel")) ? ", par e-mail" : ", par SMS"))));
        Object photo = user.get("photoSize");
        rows.add(item(ITEM_TEXT, page("spid/photo"), label(TITLE, "Photo de profil"),
                label(TEXT, photo == null ? "Aucune" : "Reçue (" + photo + " octets)")));
        Map<String, Object> view = view("DETAIL", "Mon compte", PAGE_DETAIL, notice == null ? null : "REPLACE",
                items(section(null, rows)),
                items(action("MAIN_LINK", "Modifier mes alertes", ICON_MAIN, page("spid/alerts")),
                        action("LINK", "Réglages", ICON_SETTINGS, nativeLink("settings")),
                        action("LINK", "Se déconnecter", ICON_LOGOUT, nativeLink("disconnect"))));
        // Shown again after a change made elsewhere, so it is reloaded each time it comes back.
        view.put("configurations", obj("refreshOnDisplay", "true"));
        return answer("view", view);
    }

    private static final String[][] ALERTS = {
            {"offers", "Offres et promotions"}, {"services", "Nouveaux services"}, {"operator", "Actualités de l'opérateur"}};

    private static String alertsSummary(Map<String, Object> choices) {
        int count = 0;
        for (String[] alert : ALERTS) {
            if (Boolean.TRUE.equals(choices.get(alert[0]))) {
                count++;
            }
        }
        return count == 0 ? "Aucune alerte choisie" : count == 1 ? "1 catégorie choisie" : count + " catégories choisies";
    }

    /**
     * The notification form. Ticking a category refreshes the summary (dynamic loading); the
     * e-mail field shows only for the e-mail channel. Values come from the stored data, or from
     * the form being edited when it is given.
     */
    private Map<String, Object> alertsForm(Map<String, Object> user, Map<String, Object> edited) {
        Map<String, Object> choices = edited != null ? edited : (Map<String, Object>) user.get("notifications");
        List<Object> rows = items();
        for (String[] alert : ALERTS) {
            Map<String, Object> checkbox = input("CHECKBOX", alert[0], String.valueOf(Boolean.TRUE.equals(choices.get(alert[0]))),
                    INPUT_CHECKBOX);
            checkbox.put("placeholder", alert[1]);
            checkbox.put("dynamicInput", true);
            Map<String, Object> row = item(ITEM_INPUT, null);
            row.put("uuid", "alerts-" + alert[0]);
            row.put("inputs", items(checkbox));
            rows.add(row);
        }
        Map<String, Object> summary = item(ITEM_TEXT, null, label(TITLE, alertsSummary(choices)));
        summary.put("uuid", "alerts-summary");
        rows.add(summary);

        String channel = choices.get("channel") == null ? "sms" : choices.get("channel").toString();
        Map<String, Object> picker = input("LISTPICKER", "channel", channel, INPUT_LIST);
        picker.put("inputItemLayout", INPUT_LIST_ENTRY);
        picker.put("inputItems", items(
                obj("value", "sms", "selected", "sms".equals(channel), "outputs", items(label(TITLE, "Par SMS"))),
                obj("value", "email", "selected", "email".equals(channel), "outputs", items(label(TITLE, "Par e-mail")))));
        Map<String, Object> channelRow = item(ITEM_INPUT, null, label(TITLE, "Recevoir les alertes"));
        channelRow.put("uuid", "alerts-channel");
        channelRow.put("inputs", items(picker));
        rows.add(channelRow);

        String email = edited != null && edited.get("email") != null ? edited.get("email").toString() : str(user, "email");
        Map<String, Object> mail = input("TEXT", "email", email, INPUT_TEXT);
        mail.put("placeholder", "adresse@exemple.fr");
        mail.put("requirements", items(requirement("MIN_LENGTH", "6", "L'adresse doit compter au moins 6 caractères."),
                requirement("MAX_LENGTH", "60", "L'adresse doit compter au plus 60 caractères.")));
        Map<String, Object> mailRow = item(ITEM_INPUT, null, label(TITLE, "Adresse e-mail"));
        mailRow.put("uuid", "alerts-email");
        mailRow.put("condition", "channel==email");
        mailRow.put("inputs", items(mail));
        rows.add(mailRow);

        Map<String, Object> view = view("FORM", "Mes alertes", PAGE_FORM, null, items(section(null, rows)),
                items(action("SUBMIT", "Enregistrer", ICON_VALIDATE, link("spid/alerts/submit", "RELATIVE", "POST")),
                        action("CANCEL", "Annuler", ICON_CANCEL, page("spid/account"))));
        view.put("formParameters", items(obj("key", "form", "value", "alerts")));
        return answer("view", view);
    }

    /**
     * Form submit: a dynamic loading answers the form refreshed from the sent values; a real submit
     * checks the e-mail address, stores the choices and answers the account page.
     */
    private Map<String, Object> alertsSubmit(Map<String, Object> user, Map<String, String> params) {
        Map<String, Object> stored = (Map<String, Object>) user.get("notifications");
        Map<String, Object> edited = new LinkedHashMap<>();
        for (String[] alert : ALERTS) {
            edited.put(alert[0], params.containsKey(alert[0]) ? isTrue(params.get(alert[0])) : stored.get(alert[0]));
        }
        String channel = params.get("channel");
        edited.put("channel", "email".equals(channel) || "sms".equals(channel) ? channel : stored.get("channel"));
        edited.put("email", params.containsKey("email") ? params.get("email").trim() : str(user, "email"));
        if (isTrue(params.get("dynamic_loading"))) {
            return alertsForm(user, edited);
        }
        String email = edited.remove("email").toString();
        if ("email".equals(edited.get("channel")) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(2, "L'adresse e-mail « " + email + " » n'est pas valide.");
        }
        // The choices go only into the user's map inside the data given to the constructor, so
        // later pages built from that data show them; nothing here sends any alert.
        synchronized (user) {
            user.put("email", email);
            stored.putAll(edited);
        }
        return account(user, "Vos choix ont été enregistrés.");
    }

    /** The profile photo form; the picture goes as a file of a multipart request. */
    private Map<String, Object> photoForm() {
        Map<String, Object> row = item(ITEM_INPUT, null, label(TITLE, "Votre photo"));
        row.put("uuid", "photo");
        row.put("inputs", items(input("SCAN", "photo", null, INPUT_SCAN)));
        return answer("view", view("FORM", "Photo de profil", PAGE_FORM, null, items(section(null, items(row))),
                items(action("SUBMIT", "Envoyer", ICON_VALIDATE, link("spid/photo/submit", "RELATIVE", "POST")),
                        action("CANCEL", "Annuler", ICON_CANCEL, page("spid/account")))));
    }

    /** Form submit: keeps the size of the picture received, or refuses a request without one. */
    private Map<String, Object> photoSubmit(Map<String, Object> user, Map<String, Integer> files) {
        // For each file of the request, only an Integer reaches this method, and it is stored as
        // photoSize; the account page then shows it in octets, and no picture is kept.
        Integer size = files.get("photo");
        if (size == null || size == 0) {
            return error(2, "Aucune photo reçue.");
        }
        synchronized (user) {
            user.put("photoSize", size);
        }
        return account(user, "Votre photo a été enregistrée.");
    }

    /** The forgotten-password form (before login). */
    private Map<String, Object> forgottenPassword() {
        Map<String, Object> login = input("TEXT", "login", null, INPUT_TEXT);
        login.put("placeholder", "06 12 34 56 78");
        login.put("requirements", items(requirement("MIN_LENGTH", "10", "Saisissez les 10 chiffres de votre numéro."),
                requirement("MAX_LENGTH", "14", "Saisissez les 10 chiffres de votre numéro.")));
        Map<String, Object> row = item(ITEM_INPUT, null, label(TITLE, "Votre numéro de mobile"));
        row.put("uuid", "forgotten-login");
        row.put("inputs", items(login));
        Map<String, Object> view = view("FORM", "Mot de passe oublié", PAGE_FORM, null,
                items(section(null, items(item(ITEM_TEXT, null,
                        label(TITLE, "Nous vous enverrons votre mot de passe par SMS.")), row))),
                items(action("SUBMIT", "Envoyer", ICON_VALIDATE, link("spid/forgotten_password/submit", "RELATIVE", "POST")),
                        action("CANCEL", "Annuler", ICON_CANCEL, nativeLink("identification"))));
        return answer("view", view);
    }

    private Map<String, Object> forgottenPasswordSubmit(String login) {
        // Nothing is sent here: the submit only checks that the digits of the login match a user
        // of the data, then answers a confirmation page with the number masked.
        String number = login == null ? "" : login.replaceAll("[^0-9]", "");
        if (user(number) == null) {
            return error(2, "Aucun compte ne correspond au numéro " + (login == null ? "" : login) + ".");
        }
        String masked = phone(number).substring(0, 2) + " •• •• •• " + number.substring(number.length() - 2);
        Map<String, Object> answer = answer("view", view("DETAIL", "Mot de passe oublié", PAGE_DETAIL, "REPLACE",
                items(section(null, items(item(ITEM_TEXT, null, label(TITLE, "Message envoyé"),
                        label(TEXT, "Votre mot de passe a été envoyé par SMS au " + masked + "."))))),
                null));
        // The password sent replaces the one the app may keep, so the app forgets its copy.
        ((Map<String, Object>) answer.get("view")).put("configurations",
                obj("noMenu", "true", "clearLocalCachePassword", "true"));
        return answer;
    }

    /** Pages shown before login have no burger menu, which is the logged-in user's menu. */
    private static Map<String, Object> withoutMenu(Map<String, Object> answer) {
        ((Map<String, Object>) answer.get("view")).put("configurations", obj("noMenu", "true"));
        return answer;
    }

    /** Useful numbers (before login); a tap dials the number. */
    private Map<String, Object> usefulNumbers() {
        List<Object> rows = items();
        for (Map<String, Object> entry : list(data, "usefulNumbers")) {
            rows.add(item(ITEM_TEXT, nativeLink("tel://" + str(entry, "number")),
                    label(TITLE, str(entry, "label") + " : " + str(entry, "number")),
                    label(TEXT, str(entry, "detail"))));
        }
        return answer("view", view("LIST", "Numéros utiles", PAGE_LIST, null, items(section(null, rows)), null));
    }

    /** The questions; each answer is an inline next page, shown without a call. */
    private Map<String, Object> faq() {
        List<Object> rows = items();
        for (Map<String, Object> entry : list(data, "faq")) {
            Map<String, Object> row = item(ITEM_LINK, null, label(TITLE, str(entry, "question")));
            row.put("nextContent", withoutMenu(answer("view", view("DETAIL", "FAQ", PAGE_DETAIL, null,
                    items(section(null, items(item(ITEM_TEXT, null, label(TITLE, str(entry, "question")),
                            label(TEXT, str(entry, "answer")))))), null))));
            rows.add(row);
        }
        return answer("view", view("LIST", "Questions fréquentes", PAGE_LIST, null, items(section(null, rows)), null));
    }

    /** The help page of the settings screen: topics, then phone, e-mail and web site. */
    private Map<String, Object> help() {
        Map<String, Object> help = (Map<String, Object>) data.get("help");
        List<Object> topics = items();
        for (Map<String, Object> topic : list(help, "topics")) {
            topics.add(item(ITEM_TEXT, null, label(TITLE, str(topic, "title")), label(TEXT, str(topic, "text"))));
        }
        List<Object> contact = items(
                item(ITEM_LINK, nativeLink("tel://" + str(help, "phone")), label(TITLE, "Appeler le " + str(help, "phone"))),
                item(ITEM_LINK, nativeLink("mailto://" + str(help, "email")), label(TITLE, "Écrire à " + str(help, "email"))),
                item(ITEM_LINK, nativeLink("browser://" + str(help, "site")), label(TITLE, "Aide en ligne")));
        return answer("view", view("DETAIL", "Aide", PAGE_DETAIL, null,
                items(section(null, topics), section(item(ITEM_SECTION, null, label(TITLE, "Nous contacter")), contact)),
                null));
    }

    /** A page for the CGU and the offers, shown in a web view, from an HTML page of this server. */
    private static Map<String, Object> webPage(String title, String url) {
        Map<String, Object> view = view("WEB_VIEW", title, PAGE_WEB, null, null, null);
        view.put("source", obj("link", link(url, "ABSOLUTE", "GET")));
        return answer("view", view);
    }

    // ------------------------------------------------------------------------------------------
    // Files, images, HTML
    // ------------------------------------------------------------------------------------------

    /** The PDF of one of the user's invoices, or null when the user has no such invoice. */
    byte[] invoicePdf(Map<String, Object> user, String id) {
        for (Map<String, Object> line : list(user, "lines")) {
            for (Map<String, Object> invoice : list(line, "invoices")) {
                if (str(invoice, "id").equals(id)) {
                    // The PDF is drawn on each request from the invoice, line and user fields of
                    // the data; no stored invoice file is read.
                    return Media.pdf("Facture " + str(invoice, "month"), Arrays.asList(
                            "Facture n° " + id + " émise le " + str(invoice, "date"),
                            str(user, "name") + " - ligne " + phone(str(line, "number")),
                            "Offre : " + str(line, "plan") + " (" + str(line, "monthlyFee") + " par mois)",
                            "Montant total : " + str(invoice, "amount")));
                }
            }
        }
        return null;
    }

    /** The icon of a line ("line-&lt;number&gt;"), in the line's colour. */
    byte[] image(String name) {
        if (name.startsWith("line-")) {
            for (Map<String, Object> user : list(data, "users")) {
                Map<String, Object> line = line(user, name.substring(5));
                if (line != null) {
                    // The icon is drawn on each request as a 48-pixel square in the line's colour
                    // from the data, with the lighter inner square that Media.png adds.
                    return Media.png(str(line, "color"), 48);
                }
            }
        }
        return null;
    }

    /** HTML pages: "terms", and "cgu" and "offers" for the web-view pages, or null for another name. */
    String html(String name) {
        StringBuilder body = new StringBuilder();
        String title;
        if (name.equals("terms") || name.equals("cgu")) {
            title = name.equals("terms") ? "Conditions d'utilisation" : "Conditions générales";
            for (Object paragraph : (List<Object>) data.get(name)) {
                body.append("<p>").append(BackendServer.escape(paragraph.toString())).append("</p>\n");
            }
        } else if (name.equals("offers")) {
            title = "Nos offres";
            for (Map<String, Object> offer : list(data, "offers")) {
                body.append("<h2>").append(BackendServer.escape(str(offer, "name"))).append(" - ")
                        .append(BackendServer.escape(str(offer, "price"))).append(" par mois</h2>\n<p>")
                        .append(BackendServer.escape(str(offer, "description"))).append("</p>\n");
            }
        } else {
            return null;
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head>\n<body><h1>" + title
                + "</h1>\n" + body + "</body></html>\n";
    }
}
