/*
 * Holds two tables of permission kinds, both built once when the class initializes: a fixed array
 * of preset entries and a registry returned by ApiClient.loadKinds. Lookups go through findKind,
 * which normalizes the requested key with ApiClient.normalizeKind and searches only the registry,
 * so lookup never consults the presets.
 */
package agent.service;

import com.mitara.ai.R;

public abstract class PermissionKinds {
    /**
     * Fixed set of entries, each grouped under one of three labels and ending with a
     * comma-separated list of level names drawn from full, ask and off.
     */
    public static final SessionInfo[] presets;
    /**
     * Table that findKind scans; its contents come entirely from ApiClient.loadKinds.
     */
    public static final SessionInfo[] registry;

    static {
        // Host part of the service URL; the result is not used.
        "https://app.example".replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");
        // Entries in the last group list off before ask and never offer full, while most others
        // start with ask or full. Some offer only two levels, such as device with full,off or
        // screen with ask,off.
        presets = new SessionInfo[]{new SessionInfo("عادی", "notify", R.drawable.ic_bell, "اعلان‌ها", "پیام کوتاه ایجنت. تاییدیه: بی‌صدا. فول: با صدا و بالای صفحه.", "full,ask,off"), new SessionInfo("عادی", "question", R.drawable.ic_message_circle_question_mark, "پرسش از تو", "ایجنت سؤال می‌پرسد و تو با یک لمس روی دکمه‌ها یا با نوشتن جواب می‌دهی — حتی از خود اعلان.", "ask,off"), new SessionInfo("عادی", "link_web", R.drawable.ic_link, "لینک‌های وب", "سایت‌های معمولی. تاییدیه: اول آدرس را می‌بینی. فول: با یک لمس باز می‌شود (اگر Mas باز باشد خودش باز می‌شود).", "ask,full,off"), new SessionInfo("عادی", "link_media", R.drawable.ic_play, "ویدیو و موسیقی", "یوتیوب، آپارات، اسپاتیفای، نماوا…", "ask,full,off"), new SessionInfo("عادی", "link_map", R.drawable.ic_map_pin, "نقشه و مسیریابی", "گوگل‌مپ، نشان، بلد…", "ask,full,off"), new SessionInfo("عادی", "text", R.drawable.ic_type, "متن و کد برای کپی", "پیش‌نویس پیام، دستور، کد. فول: خودش در کلیپ‌بورد کپی می‌شود.", "ask,full,off"), new SessionInfo("عادی", "file_media", R.drawable.ic_image, "دریافت عکس و ویدیو", "فول: خودش در Download/Mas ذخیره می‌شود.", "ask,full,off"), new SessionInfo("عادی", "file_doc", R.drawable.ic_file, "دریافت سند و PDF", "PDF، ورد، اکسل، متن. فول: خودش ذخیره می‌شود.", "ask,full,off"), new SessionInfo("عادی", "file_other", R.drawable.ic_folder_open, "دریافت فایل‌های دیگر", "zip و بقیه. فول: خودش ذخیره می‌شود.", "ask,full,off"), new SessionInfo("عادی", "device", R.drawable.ic_battery_medium, "وضعیت گوشی", "درصد باتری، شارژ شدن، نوع اینترنت و فضای خالی — تا ایجنت بداند گوشی در چه حالی است. چیز دیگری فرستاده نمی‌شود.", "full,off"), new SessionInfo("مهم", "link_social", R.drawable.ic_message_square_text, "شبکه‌های اجتماعی و پیام‌رسان‌ها", "اینستاگرام، تلگرام، واتساپ، X، ربیکا، ایتا، بله… فول: با یک لمس باز می‌شود.", "ask,full,off"), new SessionInfo("مهم", "pick_photo", R.drawable.ic_camera, "فرستادن عکس/ویدیو به ایجنت", "ایجنت می‌خواهد. فول: گالری خودش باز می‌شود؛ انتخاب همیشه با خود توست. عکس تازه با دوربین هم می‌شود.", "ask,full,off"), new SessionInfo("مهم", "pick_file", R.drawable.ic_paperclip, "فرستادن سند و فایل به ایجنت", "فول: انتخاب فایل خودش باز می‌شود؛ انتخاب همیشه با خود توست.", "ask,full,off"), new SessionInfo("مهم", "screen", R.drawable.ic_screen_share, "دیدن صفحهٔ گوشی", "ایجنت می‌خواهد صفحه‌ات را ببیند: یک عکس از صفحه یا اشتراک زنده تا چند دقیقه. هر بار پنجرهٔ رسمی اندروید اجازه می‌گیرد و هر لحظه قابل توقف است.", "ask,off"), new SessionInfo("مهم", "location", R.drawable.ic_map_pin, "موقعیت مکانی", "فقط وقتی تو «بفرست» را بزنی، یک بار موقعیت فعلی فرستاده می‌شود. ردیابی در پس‌زمینه وجود ندارد.", "ask,off"), new SessionInfo("مهم", "compose", R.drawable.ic_phone, "پیش‌نویس تماس، پیامک و ایمیل", "شماره یا متن آماده می‌شود؛ زدن دکمهٔ تماس یا فرستادن همیشه با خود توست.", "ask,off"), new SessionInfo("خطرناک", "link_money", R.drawable.ic_lock, "بانک، پرداخت و ارز دیجیتال", "درگاه‌ها، بانک‌ها، صرافی‌ها و کیف پول‌ها.", "off,ask"), new SessionInfo("خطرناک", "link_store", R.drawable.ic_download, "فروشگاه برنامه و نصب", "گوگل‌پلی، بازار، مایکت و لینک APK.", "off,ask"), new SessionInfo("خطرناک", "text_secret", R.drawable.ic_lock, "رمز، کلید و کد تأیید", "هیچ‌وقت خودکار کپی نمی‌شود و در کلیپ‌بورد پنهان می‌ماند.", "off,ask"), new SessionInfo("خطرناک", "file_apk", R.drawable.ic_triangle_alert, "دریافت فایل نصبی (APK)", "نصب همیشه با خود توست.", "off,ask")};
        // Assigned after presets in the same static block, so presets is already set if the loader
        // reads PermissionKinds.presets.
        registry = ApiClient.loadKinds();
    }

    /**
     * Returns the first registry entry whose key equals the normalized input, or null when nothing
     * matches; because the scan is linear, the earlier entry wins when keys are duplicated.
     */
    public static SessionInfo findKind(String kind) {
        // Normalizing first means the caller's string only has to match after
        // ApiClient.normalizeKind is applied, and the comparison is an exact equals.
        String key = ApiClient.normalizeKind(kind);
        for (SessionInfo sessionInfo : registry) {
            if (sessionInfo.key.equals(key)) return sessionInfo;
        }
        return null;
    }
}
