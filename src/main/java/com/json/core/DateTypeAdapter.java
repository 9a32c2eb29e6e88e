/*
 * Converts java.util.Date, Timestamp and java.sql.Date values to and from JSON strings.
 * Serialization writes with the US-locale format. Deserialization tries the default-locale format,
 * then the US-locale one, then a fixed UTC ISO-8601 pattern, and wraps the result in the requested
 * subtype. Every constructor ends in the two-format constructor, which also builds the ISO format.
 * DateFormat instances are not thread-safe, so each format and parse call holds the lock on
 * localFormat.
 */
package com.json.core;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 适配时间类型
 * This type adapter supports three subclasses of date: Date, Timestamp, and
 * java.sql.Date.
 *
 */
final class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

    /**
     * isoFormat is used only for parsing, as the last fallback; its T and Z are literal
     * characters.
     */
    private final DateFormat isoFormat;
    private final DateFormat usFormat;
    private final DateFormat localFormat;

    /**
     * Uses the default date and time styles, in the US locale for writing and the JVM default
     * locale for the first parse attempt.
     */
    DateTypeAdapter() {
        this(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US), DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
    }

    /**
     * 创建DateTypeAdapter并传递格式化信息。
     * @param pattern 匹配格式
     */
    DateTypeAdapter(String pattern) {
        // Both formats share the pattern and differ only in locale-dependent parts such as month
        // names.
        this(new SimpleDateFormat(pattern, Locale.US), new SimpleDateFormat(pattern));
    }

    /**
     * 创建DateTypeAdapter并传递dateStyle参数和timeStyle参数
     * dateStyle参数和timeStyle参数决定序列化格式。
     *
     * @param dateStyle a DateFormat constant.
     * @param timeStyle a DateFormat constant.
     */
    public DateTypeAdapter(int dateStyle, int timeStyle) {
        // JsonBuilder calls this only when both styles differ from DateFormat.DEFAULT.
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }

    //创建DateTypeAdapter参数对应于不同的序列化格式
    DateTypeAdapter(DateFormat usDateFormat, DateFormat localDateFormat) {
        this.usFormat = usDateFormat;
        this.localFormat = localDateFormat;
        this.isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Because the Z in the pattern is literal, without this zone the parsed time would be read
        // in the JVM's default zone.
        this.isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    /*****实现JsonSerializer的序列化方法******/
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The lock on localFormat guards all three formats, so serialize and parseDate never use
        // them at the same time.
        synchronized (localFormat) {
            String dateFormatAsString = usFormat.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    /*****实现JsonDeserializer的反序列化方法******/
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // An object or array fails here, before any parsing is tried.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }
        Date date = parseDate(json);
        // The types are compared exactly, so a Date subclass or any other Type reaches the
        // IllegalArgumentException branch.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
        }
    }

    /**
     * 日期转换
     * @param json json元素
     * @return 日期Date对象
     */
    private Date parseDate(JsonElement json) {
        // A string the local format accepts never reaches the other two. Only when all three fail
        // is JsonSyntaxException thrown, with the text as message and the ISO error as cause.
        synchronized (localFormat) {
            try {
                return localFormat.parse(json.getAsString());
            } catch (ParseException ignored) {}

            try {
                return usFormat.parse(json.getAsString());
            } catch (ParseException ignored) {}

            try {
                return isoFormat.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonSyntaxException(json.getAsString(), e);
            }
        }
    }

    @Override public String toString() {
        return DateTypeAdapter.class.getSimpleName() + "(" + localFormat.getClass().getSimpleName() + ")";
    }
}
