/*
 * Drives Flutter platform channels from the Dart side and renders what comes back as printed text.
 * invoke picks the first engine from engines() that handles the channel, converts the JSON
 * arguments with fromJson, and records every result in waiting. describe prints that answer, then
 * any new events on listened channels, then the calls the app made to Dart. lateAnswers prints
 * answers that arrived after their step. One instance keeps the sinks, printed counts, cancelled
 * channels, pending results and queued calls to Dart across calls, and only describe prints and
 * clears the events and calls to Dart.
 */
package com.telrevex.pro.start;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telrevex.pro.App;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dart's side of the Flutter channels for AppDriver.call: finds the engine whose messenger has a
 * handler for a channel, sends it a method call with JSON arguments turned into the values
 * Flutter's StandardMessageCodec would deliver, and prints the answer. On an event channel the
 * methods "listen" and "cancel" are Dart's EventChannel requests; the events sent to a listened
 * channel are printed after the next answers, and so are the calls the app makes to Dart on a
 * method channel Dart has called (answered with null, as a Dart handler that returns nothing).
 */
final class DartCaller {
    /**
     * serializeNulls keeps null entries as "key": null instead of dropping them, and
     * disableHtmlEscaping leaves characters such as < and = readable in the printed text.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Insertion order fixes the order in which channels' events print; a second listen on a
     * channel replaces its sink.
     */
    private final Map<String, EventChannel.RecordingSink> sinks = new LinkedHashMap<>();
    /**
     * Counts how many events of each sink were already printed, so describe prints each event
     * once.
     */
    private final Map<String, Integer> printedEvents = new HashMap<>();
    /** Channels Dart stopped listening on; their last events are still printed once. */
    private final Set<String> cancelled = new HashSet<>();
    /** Calls not answered when their step ended (channel and method): a later answer prints with the screen. */
    private final Map<MethodChannel.RecordingResult, String> waiting = new LinkedHashMap<>();
    /** The calls the app made to Dart, as printed, not printed yet. */
    private final List<String> callsToDart = new ArrayList<>();

    /**
     * Sends the call to the first engine (in the order given) that handles channel; a channel no
     * engine handles answers the error "no-handler". A handler may answer later.
     */
    MethodChannel.RecordingResult invoke(Set<FlutterEngine> engines, String channel, String method, String jsonArgs) {
        // Parsing comes before the engine lookup, so malformed JSON throws from Gson even when no
        // engine handles the channel.
        Object args = fromJson(jsonArgs);
        // This local result answers the no-handler and event-channel cases; a method channel
        // replaces it with the one invokeFromDart returns.
        MethodChannel.RecordingResult result = new MethodChannel.RecordingResult();
        BinaryMessenger messenger = null;
        for (FlutterEngine engine : engines) {
            // Destroyed engines are skipped, and the loop stops at the first match, so the set's
            // iteration order decides which engine wins.
            if (!engine.isDestroyed() && engine.getDartExecutor().getMessageHandler(channel) != null) {
                messenger = engine.getDartExecutor();
                break;
            }
        }
        if (messenger == null) {
            result.error("no-handler", "no Flutter engine has a handler for " + channel, null);
        } else if (messenger.getMessageHandler(channel) instanceof EventChannel.StreamHandler) {
            if ("listen".equals(method)) {
                EventChannel.RecordingSink sink = new EventChannel.RecordingSink();
                // Resetting the count to 0 and un-cancelling the channel makes a re-listen print
                // from the new sink's first event.
                sinks.put(channel, sink);
                printedEvents.put(channel, 0);
                cancelled.remove(channel);
                messenger.listenFromDart(channel, args, sink);
                // listen and cancel always answer success(null) at once, whatever the stream
                // handler does.
                result.success(null);
            } else if ("cancel".equals(method)) {
                messenger.cancelFromDart(channel, args);
                // The sink stays until the next describe, so events sent before the cancel still
                // print once.
                cancelled.add(channel);
                result.success(null);
            } else {
                // Any method other than listen or cancel on an event channel answers
                // notImplemented.
                result.notImplemented();
            }
        } else {
            // The recording handler is installed only when the channel has none, so an existing
            // Dart handler is left in place.
            if (messenger.getDartHandler(channel) == null) {
                messenger.setDartHandler(channel, (call, answer) -> {
                    // The line is only queued here; it appears at the end of the next describe
                    // output.
                    callsToDart.add("dart " + channel + ": " + call.method + " " + toJson(call.arguments));
                    answer.success(null);
                });
            }
            result = messenger.invokeFromDart(channel, method, args);
        }
        // Every result is registered, even one already answered; describe takes out the answered
        // ones, so lateAnswers only sees those that were still unanswered.
        waiting.put(result, channel + " " + method);
        return result;
    }

    /** The answer as printed, then the events not printed yet. */
    String describe(MethodChannel.RecordingResult r) {
        StringBuilder sb = new StringBuilder();
        // Removing an answered result keeps lateAnswers from printing it again; an unanswered one
        // prints "no answer" now and stays pending.
        if (r.answered) {
            waiting.remove(r);
        }
        answer(r, sb);
        for (Map.Entry<String, EventChannel.RecordingSink> e : sinks.entrySet()) {
            EventChannel.RecordingSink sink = e.getValue();
            // Printing starts at the count already printed, or at 0 when the channel has no entry.
            // For example, with 2 printed and 5 events, events 2, 3 and 4 print and the count
            // becomes 5.
            for (int i = printedEvents.getOrDefault(e.getKey(), 0); i < sink.events.size(); i++) {
                sb.append("event ").append(e.getKey()).append(": ").append(toJson(sink.events.get(i))).append('\n');
            }
            printedEvents.put(e.getKey(), sink.events.size());
        }
        // Cancelled channels are dropped only after this pass, so their remaining events print
        // once and none after that.
        sinks.keySet().removeAll(cancelled);
        cancelled.clear();
        for (String c : callsToDart) {
            sb.append(c).append('\n');
        }
        callsToDart.clear();
        return sb.toString();
    }

    /** The answers that came after their call's step, each as "answer to <channel> <method>: ..."; taken ones print once. */
    String lateAnswers(boolean take) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<MethodChannel.RecordingResult, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<MethodChannel.RecordingResult, String> e = it.next();
            // Unanswered entries are skipped and kept for a later call.
            if (e.getKey().answered) {
                sb.append("answer to ").append(e.getValue()).append(": ");
                answer(e.getKey(), sb);
                // With take false the same answers print again on every call; with take true each
                // prints once.
                if (take) it.remove();
            }
        }
        return sb.toString();
    }

    private static void answer(MethodChannel.RecordingResult r, StringBuilder sb) {
        // The checks run in a fixed order: unanswered, then notImplemented, then a non-null error
        // code, otherwise success. A null success value prints "result: null".
        if (!r.answered) {
            sb.append("no answer\n");
        } else if (r.notImplemented) {
            sb.append("not implemented\n");
        } else if (r.errorCode != null) {
            // Error details are appended as JSON only when they are non-null.
            sb.append("error: ").append(r.errorCode).append(' ').append(r.errorMessage)
                    .append(r.errorDetails == null ? "" : " " + toJson(r.errorDetails)).append('\n');
        } else {
            sb.append("result: ").append(toJson(r.value)).append('\n');
        }
    }

    /**
     * The engines Dart could be running on: the one shown by the top activity (or its Flutter
     * fragments), the cached engines (App.ENG_INED first), then the engines held by running services.
     */
    static Set<FlutterEngine> engines(Activity top, List<Service> services) {
        // The LinkedHashSet keeps the order in which engines are added, which invoke uses as
        // priority, and keeps only one copy of an engine found by several routes.
        Set<FlutterEngine> engines = new LinkedHashSet<>();
        if (top instanceof FlutterActivity) {
            engines.add(((FlutterActivity) top).getFlutterEngine());
        }
        if (top instanceof FragmentActivity) {
            addFragmentEngines(((FragmentActivity) top).getSupportFragmentManager().getFragments(), engines);
        }
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        // Added before the other cached ids so it ranks ahead of them; meeting it again in the
        // loop adds nothing.
        engines.add(cache.get(App.ENG_INED));
        for (String id : cache.ids()) {
            engines.add(cache.get(id));
        }
        for (Service service : services) {
            // Walks the service's class and each superclass up to, but not including, Service, so
            // engine fields declared in intermediate classes are found too.
            for (Class<?> c = service.getClass(); c != Service.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (FlutterEngine.class.isAssignableFrom(f.getType())) {
                        try {
                            f.setAccessible(true);
                            // A static field is read with a null target and an instance field from
                            // this service; a field holding null adds null, which is removed
                            // below.
                            engines.add((FlutterEngine) f.get(Modifier.isStatic(f.getModifiers()) ? null : service));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        // Drops any null added above, such as an absent cache entry or an unset field, so callers
        // only ever see real engines.
        engines.remove(null);
        return engines;
    }

    private static void addFragmentEngines(List<Fragment> fragments, Set<FlutterEngine> engines) {
        for (Fragment f : fragments) {
            if (f instanceof FlutterFragment) {
                engines.add(((FlutterFragment) f).getFlutterEngine());
            }
            // Child fragments are searched only under fragments that are added, recursing to any
            // depth.
            if (f.isAdded()) {
                addFragmentEngines(f.getChildFragmentManager().getFragments(), engines);
            }
        }
    }

    /**
     * JSON as StandardMessageCodec hands it to Java: HashMap, ArrayList, String, Boolean, Integer
     * (Long when it does not fit in 32 bits), Double, null. Blank text is null.
     */
    static Object fromJson(String json) {
        // Null, empty or whitespace-only text gives null arguments instead of a parse error.
        return json == null || json.trim().isEmpty() ? null : codecValue(JsonParser.parseString(json));
    }

    private static Object codecValue(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            // A HashMap, so the key order of the JSON text is not kept.
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), codecValue(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(codecValue(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String number = p.getAsString();
        // Only plain integers take this route; "1.0" and "1e3" fall through to Double.
        if (number.matches("-?\\d+")) {
            BigInteger big = new BigInteger(number);
            // bitLength leaves out the sign bit: 2147483647 has 31 bits and stays an Integer,
            // while 2147483648 has 32 and becomes a Long.
            if (big.bitLength() < 32) {
                return big.intValue();
            }
            if (big.bitLength() < 64) {
                return big.longValue();
            }
        }
        // Integers of 64 bits or more also end here as a Double, and lose precision.
        return p.getAsDouble();
    }

    /** An answer as JSON text: maps, lists, arrays and org.json values as such, anything else as its string. */
    static String toJson(Object value) {
        return GSON.toJson(jsonTree(value));
    }

    private static JsonElement jsonTree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        // The numeric type is kept as is, so Integer 3 prints as 3 and Double 3.0 prints as 3.0.
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys are turned into text with String.valueOf, so non-string keys still print.
                o.add(String.valueOf(e.getKey()), jsonTree(e.getValue()));
            }
            return o;
        }
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object item : (Iterable<?>) v) {
                a.add(jsonTree(item));
            }
            return a;
        }
        // Covers primitive arrays too, read element by element through reflection, so a byte[]
        // prints as a list of numbers.
        if (v.getClass().isArray()) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < Array.getLength(v); i++) {
                a.add(jsonTree(Array.get(v, i)));
            }
            return a;
        }
        if (v instanceof JSONObject || v instanceof JSONArray) {
            // org.json values are reparsed from their own text into a Gson tree.
            return JsonParser.parseString(v.toString());
        }
        // Everything else, strings included, becomes a quoted JSON string of its String.valueOf
        // text.
        return new JsonPrimitive(String.valueOf(v));
    }
}
