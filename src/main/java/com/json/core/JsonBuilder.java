package com.json.core;

import com.json.core.internal.JsonExcluder;
import com.json.core.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JsonBuilder, Gson的构建器。根据当前的配置生成Gson对象。
 *
 * @see Gson
 *
 */
public final class JsonBuilder {

    //序列化对象排除策略
    private JsonExcluder excluder = JsonExcluder.DEFAULT;

    //指定JSON属性名
    private FieldNamingStrategy fieldNaming = FieldNamingPolicy.IDENTITY;

    private Version version = Version.DEFAULT;

    //序列化null
    private boolean serializeNulls;

    private final Map<Type, InstanceCreator<?>> typeAdapters = new HashMap<>();

    private final List<TypeAdapterFactory> factories = new ArrayList<>();

    private final List<TypeAdapterFactory> postFactories = new ArrayList<>();

    private boolean htmlSafe = true;

    private boolean complexMapKeys;

    private boolean serializeSpecialFloats;

    private boolean lenient;

    //日期
    private int dateStyle = DateFormat.DEFAULT;
    private int timeStyle = DateFormat.DEFAULT;

    private boolean nonExecutable;

    private String datePattern;

    /**
     * Passes the given field modifiers on to the excluder.
     *
     * @param modifiers the field modifiers, as defined in {@link java.lang.reflect.Modifier}.
     * @return a reference to this {@code JsonBuilder} object to fulfill the "Builder" pattern
     * @see java.lang.reflect.Modifier
     */
    public JsonBuilder excludeFieldsWithModifiers(int... modifiers) {
        // Modifiers accumulate: each call builds on the current excluder.
        excluder = excluder.withModifiers(modifiers);
        return this;
    }

    /**
     * Creates a {@link Gson} instance based on the current configuration. This method is free of
     * side-effects to this {@code JsonBuilder} instance and hence can be called multiple times.
     *
     * @return an instance of Gson configured with the provided settings
     */
    public Gson create() {
        // Works on a copy, so create() leaves the builder unchanged and can be called again.
        // Factories end up reversed, with post factories after them in their own order and date
        // adapters last. For example, factories [A, B] and postFactories [C] give [B, A, C, date
        // adapters].
        List<TypeAdapterFactory> factories = new ArrayList<>();
        factories.addAll(this.factories);
        Collections.reverse(factories);
        factories.addAll(this.postFactories);
        addDateAdapters(datePattern, dateStyle, timeStyle, factories);
        return new Gson(excluder, fieldNaming, typeAdapters,
                serializeNulls, complexMapKeys, nonExecutable,
                htmlSafe, serializeSpecialFloats, lenient, version, factories);
    }

    //指定与时间相关的Adapter
    private void addDateAdapters(String datePattern, int dateStyle, int timeStyle, List<TypeAdapterFactory> factories) {
        DateTypeAdapter dateTypeAdapter;
        // A non-blank pattern takes priority. A pattern of only whitespace counts as unset.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateTypeAdapter = new DateTypeAdapter(datePattern);
        } else if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
            dateTypeAdapter = new DateTypeAdapter(dateStyle, timeStyle);
        } else {
            // Without a pattern or custom styles, no date adapters are added.
            return;
        }

        // One adapter instance serves all three date types and shares its lock.
        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Date.class), dateTypeAdapter));
        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Timestamp.class), dateTypeAdapter));
        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(java.sql.Date.class), dateTypeAdapter));
    }
}
