/*
 * Protocol buffer nano message classes for an event upload. Data carries a type and act string, a
 * repeated list of Content events and one Base block of device details; each Content carries an
 * event id, a repeated list of MapEntry key/value pairs and further string fields. Every class
 * follows one pattern: clear sets defaults, writeTo emits only non-default fields,
 * computeSerializedSize counts the same bytes so MessageNano can size and cache the output, and
 * mergeFrom reads tags until input ends. Empty strings, null messages and empty arrays mean
 * absent, so they never appear on the wire.
 */
package com.jalmelio.sdk.statistics.event.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface ReportProto {

    final class Data extends MessageNano {
        /**
         * Shared zero-length array built on first use; volatile together with the double-checked
         * lock in emptyArray makes other threads see it fully built. The other classes repeat this
         * pattern.
         */
        private static volatile Data[] _emptyArray;

        public static Data[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // The second null check inside the lock keeps two threads that both saw null from
                // each assigning an array; all these classes share InternalNano.LAZY_INIT_LOCK.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Data[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Field numbers on the wire: type 1, act 2, content 3 (repeated), base 4. type and act
         * must stay non-null, because writeTo and computeSerializedSize call equals on them and
         * would throw NullPointerException.
         */
        public String type;
        public String act;
        public Content[] content;
        public Base base;

        /**
         * Starts from cleared defaults so the strings and content are non-null before any use.
         */
        public Data() {
            clear();
        }

        /**
         * Resets every field to its default and sets cachedSize to -1, which marks the size cached
         * by MessageNano as stale; returns this for chaining.
         */
        public Data clear() {
            type = "";
            act = "";
            content = Content.emptyArray();
            base = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field-number order. A string equal to "" is skipped, so an
         * empty type or act cannot be told from an unset one after a round trip; null slots in
         * content are skipped too, dropping them rather than failing.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!type.equals("")) {
                output.writeString(1, type);
            }
            if (!act.equals("")) {
                output.writeString(2, act);
            }
            if (this.content != null && this.content.length > 0) {
                for (int i = 0; i < this.content.length; i++) {
                    Content element = this.content[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (base != null) {
                output.writeMessage(4, base);
            }
            super.writeTo(output);
        }

        /**
         * Must count exactly what writeTo writes, under the same skip rules, since MessageNano
         * sizes the output buffer from this value and serialization fails if the two disagree. A
         * string field costs tag plus length prefix plus UTF-8 bytes: type "ab" adds 1 + 1 + 2 =
         * 4. A nested message adds its tag, a length prefix and its own serialized size.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, type);
            }
            if (!act.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, act);
            }
            if (this.content != null && this.content.length > 0) {
                for (int i = 0; i < this.content.length; i++) {
                    Content element = this.content[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(3, element);
                    }
                }
            }
            if (base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, base);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input. A tag is field number times 8 plus
         * wire type 2 for length-delimited data, so 10, 18, 26 and 34 are fields 1 to 4 (field 3:
         * 3 * 8 + 2 = 26). A string field seen twice keeps the last value. Unknown tags are
         * skipped by parseUnknownField, and parsing stops early when it returns false.
         */
        @Override
        public Data mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        type = input.readString();
                        continue;
                    case 18:
                        act = input.readString();
                        continue;
                    // Repeated content: getRepeatedFieldArrayLength counts this and the directly
                    // following tag-26 fields, then rewinds to this element's data. New elements
                    // are appended after existing ones, so merging again accumulates. Example: 2
                    // existing elements and 3 tags in a row give a 5-slot array; slots 2 and 3 are
                    // each read and followed by readTag to consume the next tag 26, and slot 4 is
                    // read without consuming a tag, leaving the next one for the while loop.
                    case 26: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        int i;
                        if (content == null) {
                            i = 0;
                        } else {
                            i = content.length;
                        }
                        Content[] newArray = new Content[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(content, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Content();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Content();
                        input.readMessage(newArray[i]);
                        content = newArray;
                        continue;
                    }
                    // If base appears more than once, the later data merges into the existing Base
                    // rather than a fresh one, as protobuf does for singular messages.
                    case 34:
                        if (base == null) {
                            base = new Base();
                        }
                        input.readMessage(base);
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Parses a complete byte array into a new Data; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static Data parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Data(), data);
        }

        /**
         * Reads from the stream until readTag returns 0, at its end or current limit.
         */
        public static Data parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            return new Data().mergeFrom(input);
        }
    }

    /**
     * Device details, carried once per Data as field 4: ten string fields numbered 1 to 10 in
     * declaration order, each left off the wire when empty.
     */
    final class Base extends MessageNano {
        private static volatile Base[] _emptyArray;

        public static Base[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Base[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String model;
        public String imei;
        public String androidid;
        public String mac;
        public String display;
        public String install;
        public String manufacturer;
        public String androidsdk;
        public String locale;
        public String rominfo;

        public Base() {
            clear();
        }

        /**
         * All ten fields reset to empty strings; none may be set to null later, because writeTo
         * and computeSerializedSize call equals on each.
         */
        public Base clear() {
            model = "";
            imei = "";
            androidid = "";
            mac = "";
            display = "";
            install = "";
            manufacturer = "";
            androidsdk = "";
            locale = "";
            rominfo = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!model.equals("")) {
                output.writeString(1, model);
            }
            if (!imei.equals("")) {
                output.writeString(2, imei);
            }
            if (!androidid.equals("")) {
                output.writeString(3, androidid);
            }
            if (!mac.equals("")) {
                output.writeString(4, mac);
            }
            if (!display.equals("")) {
                output.writeString(5, display);
            }
            if (!install.equals("")) {
                output.writeString(6, install);
            }
            if (!manufacturer.equals("")) {
                output.writeString(7, manufacturer);
            }
            if (!androidsdk.equals("")) {
                output.writeString(8, androidsdk);
            }
            if (!locale.equals("")) {
                output.writeString(9, locale);
            }
            if (!rominfo.equals("")) {
                output.writeString(10, rominfo);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo condition for condition; locale "en_US" adds 1 + 1 + 5 = 7 bytes, and
         * non-ASCII text counts by its UTF-8 byte length.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, model);
            }
            if (!imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, imei);
            }
            if (!androidid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, androidid);
            }
            if (!mac.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, mac);
            }
            if (!display.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, display);
            }
            if (!install.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, install);
            }
            if (!manufacturer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, manufacturer);
            }
            if (!androidsdk.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, androidsdk);
            }
            if (!locale.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, locale);
            }
            if (!rominfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, rominfo);
            }
            return size;
        }

        /**
         * Each tag is field number * 8 + 2, from 10 for model up to 82 for rominfo (10 * 8 + 2); a
         * field repeated in the input keeps its last value, and unknown tags are skipped.
         */
        @Override
        public Base mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        model = input.readString();
                        continue;
                    case 18:
                        imei = input.readString();
                        continue;
                    case 26:
                        androidid = input.readString();
                        continue;
                    case 34:
                        mac = input.readString();
                        continue;
                    case 42:
                        display = input.readString();
                        continue;
                    case 50:
                        install = input.readString();
                        continue;
                    case 58:
                        manufacturer = input.readString();
                        continue;
                    case 66:
                        androidsdk = input.readString();
                        continue;
                    case 74:
                        locale = input.readString();
                        continue;
                    case 82:
                        rominfo = input.readString();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Parses a complete byte array into a new Base.
         */
        public static Base parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Base(), data);
        }

        public static Base parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            return new Base().mergeFrom(input);
        }
    }

    /**
     * One event: eventid is field 1, map field 2 (repeated MapEntry), then timestamp, net, ipaddr,
     * ver, child and vcode as fields 3 to 8, all strings.
     */
    final class Content extends MessageNano {
        private static volatile Content[] _emptyArray;

        public static Content[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Content[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String eventid;
        public MapEntry[] map;
        public String timestamp;
        public String net;
        public String ipaddr;
        public String ver;
        public String child;
        public String vcode;

        public Content() {
            clear();
        }

        /**
         * map is reset to the shared empty MapEntry array; parsing replaces it with a new array
         * rather than writing into it.
         */
        public Content clear() {
            eventid = "";
            map = MapEntry.emptyArray();
            timestamp = "";
            net = "";
            ipaddr = "";
            ver = "";
            child = "";
            vcode = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Entries in map are written in array order, one field-2 message each, skipping null
         * slots. Since map is a list of pairs, duplicate keys are written and parsed back as
         * separate entries, with no de-duplication.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!eventid.equals("")) {
                output.writeString(1, eventid);
            }
            if (map != null && map.length > 0) {
                for (int i = 0; i < map.length; i++) {
                    MapEntry element = map[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (!timestamp.equals("")) {
                output.writeString(3, timestamp);
            }
            if (!net.equals("")) {
                output.writeString(4, net);
            }
            if (!ipaddr.equals("")) {
                output.writeString(5, ipaddr);
            }
            if (!ver.equals("")) {
                output.writeString(6, ver);
            }
            if (!child.equals("")) {
                output.writeString(7, child);
            }
            if (!vcode.equals("")) {
                output.writeString(8, vcode);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo; each MapEntry contributes its tag, a length prefix and its own
         * serialized size via computeMessageSize.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!eventid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, eventid);
            }
            if (map != null && map.length > 0) {
                for (int i = 0; i < map.length; i++) {
                    MapEntry element = map[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (!timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, timestamp);
            }
            if (!net.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, net);
            }
            if (!ipaddr.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, ipaddr);
            }
            if (!ver.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, ver);
            }
            if (!child.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, child);
            }
            if (!vcode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, vcode);
            }
            return size;
        }

        @Override
        public Content mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        eventid = input.readString();
                        continue;
                    // Same append scheme as content in Data, for tag 18 (field 2): existing
                    // entries are kept, arrayLength new ones are read, and the last read leaves
                    // the following tag for the outer loop.
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i;
                        if (map == null) {
                            i = 0;
                        } else {
                            i = map.length;
                        }
                        MapEntry[] newArray = new MapEntry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(map, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MapEntry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MapEntry();
                        input.readMessage(newArray[i]);
                        map = newArray;
                        continue;
                    }
                    // Tags 26 to 66 are fields 3 to 8, each length-delimited.
                    case 26:
                        timestamp = input.readString();
                        continue;
                    case 34:
                        net = input.readString();
                        continue;
                    case 42:
                        ipaddr = input.readString();
                        continue;
                    case 50:
                        ver = input.readString();
                        continue;
                    case 58:
                        child = input.readString();
                        continue;
                    case 66:
                        vcode = input.readString();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Parses a complete byte array into a new Content.
         */
        public static Content parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Content(), data);
        }

        public static Content parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            return new Content().mergeFrom(input);
        }

        /**
         * One key/value pair, key field 1 and value field 2; an empty key or value is left off the
         * wire and parses back as an empty string.
         */
        public static final class MapEntry extends MessageNano {
            private static volatile MapEntry[] _emptyArray;

            public static MapEntry[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new MapEntry[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public String key;
            public String value;

            public MapEntry() {
                clear();
            }

            public MapEntry clear() {
                key = "";
                value = "";
                cachedSize = -1;
                return this;
            }

            /**
             * An entry with both strings empty writes zero bytes, yet the parent still emits it as
             * a tag with length 0, which parses back as an empty entry.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                if (!key.equals("")) {
                    output.writeString(1, key);
                }
                if (!value.equals("")) {
                    output.writeString(2, value);
                }
                super.writeTo(output);
            }

            /**
             * Key "k" and value "v1" give (1 + 1 + 1) + (1 + 1 + 2) = 7 bytes.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!key.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, key);
                }
                if (!value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, value);
                }
                return size;
            }

            /**
             * Tag 10 sets key and 18 sets value; a repeated tag overwrites the earlier value.
             */
            @Override
            public MapEntry mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            key = input.readString();
                            continue;
                        case 18:
                            value = input.readString();
                            continue;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            continue;
                    }
                }
            }

            /**
             * Parses a complete byte array into a new MapEntry.
             */
            public static MapEntry parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new MapEntry(), data);
            }

            public static MapEntry parseFrom(CodedInputByteBufferNano input) throws java.io.IOException {
                return new MapEntry().mergeFrom(input);
            }
        }
    }
}
