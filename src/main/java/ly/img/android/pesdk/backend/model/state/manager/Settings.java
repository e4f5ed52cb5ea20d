/*
 * Base of the settings models that the history can undo. A SettingsMemento captures two arrays:
 * the property values of an ImglySettings and the values of the fields marked with
 * RevertibleField, each taken according to its RevertStrategy. restoreMemento writes those values
 * back, then calls onRestore and fires a revert event. A SettingsMemento can itself be parcelled,
 * and a list of settings is captured as ListItems that each carry their own memento.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.state2.ValueHolder;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * A settings model: it is saved in a Parcel and its values can be captured in a
 * {@link SettingsMemento} and put back, which is how the history undoes changes.
 */
public abstract class Settings<E> extends StateObservable<E> implements Parcelable, Cloneable {

    public Settings() {
    }

    /**
     * The base class keeps nothing in the parcel; a null parcel is allowed.
     */
    public Settings(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() {
        // Settings implements Cloneable, so Object.clone makes a field-by-field shallow copy; the
        // catch only turns the checked exception into an unchecked one.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return true when a value differs from its default
     */
    public boolean hasChanges() {
        return false;
    }

    /**
     * Evaluates the licence locks of the values. Values fire no events before this has run.
     */
    public void updateLocks() {
    }

    /**
     * Fires the event of a changed value.
     */
    public void callFunction(String name) {
        // Always fires with isRevert false; only restoreMemento fires with true.
        dispatchEvent(name, false);
    }

    /**
     * Sets the defaults again.
     */
    public void reset() {
    }

    /**
     * @return false if the history must leave the values of this model alone
     */
    public boolean isRevertible() {
        return true;
    }

    /**
     * @return false if the model is not written with the settings of its holder
     */
    public boolean isPersistent2() {
        return true;
    }

    /**
     * Called after the values have been captured into the memento.
     */
    protected void onSave(SettingsMemento memento) {
    }

    /**
     * Called after the values of a memento have been put back.
     */
    protected void onRestore() {
    }

    /**
     * onSave runs after the constructor has captured everything, so a subclass can add to or read
     * a complete memento.
     */
    public SettingsMemento createMemento() {
        SettingsMemento memento = new SettingsMemento(this);
        onSave(memento);
        return memento;
    }

    /**
     * Puts the values of the memento back and fires "&lt;class name&gt;.STATE_REVERTED".
     */
    public void restoreMemento(SettingsMemento memento) {
        // A null memento is ignored: no values change, no hook runs and no event fires.
        if (memento == null) {
            return;
        }
        // The order matters: values first, then onRestore, then the event, so observers of the
        // event see the fully restored state.
        memento.restoreTo(this);
        onRestore();
        dispatchEvent(getClass().getSimpleName() + ".STATE_REVERTED", true);
    }

    /**
     * The fields marked with {@link RevertibleField}, in a fixed order.
     */
    static List<Field> revertibleFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class up to, but not including, Settings, so fields declared in
        // Settings itself are never captured.
        for (Class<?> c = type; c != null && c != Settings.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(RevertibleField.class) && !Modifier.isStatic(field.getModifiers())) {
                    // Makes private fields readable and writable for capture and restore.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        // getDeclaredFields gives no fixed order, so the list is sorted by declaring class name
        // and then field name. Index i then means the same field at capture, at restore and after
        // a parcel round trip. For example, fields B.x, A.z and A.a come out as A.a, A.z, B.x.
        fields.sort(Comparator.comparing((Field f) -> f.getDeclaringClass().getName()).thenComparing(Field::getName));
        return fields;
    }

    /**
     * The captured values of one settings model: those of its property delegates and of its
     * {@link RevertibleField} fields.
     */
    public static class SettingsMemento {
        public final Object[] propertyValues;
        public final Object[] fieldValues;

        public SettingsMemento(Settings<?> settings) {
            // Only ImglySettings has property values to dump; any other model gets an empty array.
            propertyValues = settings instanceof ImglySettings ? ((ImglySettings) settings).dumpValues() : new Object[0];
            List<Field> fields = revertibleFields(settings.getClass());
            fieldValues = new Object[fields.size()];
            try {
                for (int i = 0; i < fieldValues.length; i++) {
                    Field field = fields.get(i);
                    fieldValues[i] = dumpValue(field.get(settings), field.getAnnotation(RevertibleField.class).strategy());
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Reads in the order writeToParcel writes: property values first, then field values.
         */
        public SettingsMemento(Parcel in) {
            propertyValues = readValues(in);
            fieldValues = readValues(in);
        }

        public void writeToParcel(Parcel dest, int flags) {
            writeValues(dest, propertyValues);
            writeValues(dest, fieldValues);
        }

        /**
         * Values that are not persistent are not parcelled; they come back as no value.
         */
        private static void writeValues(Parcel dest, Object[] values) {
            // Format: the count, then for each value a flag byte, followed by the value only when
            // the flag is 1.
            dest.writeInt(values.length);
            for (Object value : values) {
                if (value instanceof DumpValue) {
                    // Markers such as NoValue, which NONE produces, are written as flag 0 with no
                    // payload.
                    dest.writeByte((byte) 0);
                } else {
                    dest.writeByte((byte) 1);
                    // Parcel.writeValue accepts only the types Parcel supports and throws a
                    // RuntimeException for any other.
                    dest.writeValue(value);
                }
            }
        }

        private static Object[] readValues(Parcel in) {
            Object[] values = new Object[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                // A flag of 0 reads back as NoValue, which restoreField skips, so that field keeps
                // its current value.
                values[i] = in.readByte() == 1 ? in.readValue(SettingsMemento.class.getClassLoader()) : DumpValue.NoValue.INSTANCE;
            }
            return values;
        }

        void restoreTo(Settings<?> settings) {
            // An empty property array skips applyDump entirely, which is always the case for
            // mementos of models that are not ImglySettings.
            if (settings instanceof ImglySettings && propertyValues.length > 0) {
                ((ImglySettings) settings).applyDump(propertyValues);
            }
            List<Field> fields = revertibleFields(settings.getClass());
            try {
                // Bounded by both lengths, so only the common prefix is restored; for example, 3
                // captured values against 2 current fields restores the first 2.
                for (int i = 0; i < fieldValues.length && i < fields.size(); i++) {
                    Field field = fields.get(i);
                    RevertStrategy strategy = field.getAnnotation(RevertibleField.class).strategy();
                    restoreField(settings, field, strategy, fieldValues[i]);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @SuppressWarnings("unchecked")
        private static void restoreField(Settings<?> settings, Field field, RevertStrategy strategy, Object data) throws IllegalAccessException {
            // NoValue data means there is nothing to put back, and the field is left as it is.
            if (data instanceof DumpValue) {
                return;
            }
            switch (strategy) {
                case NONE:
                    break;
                // The live list object is kept, cleared and refilled, so anyone holding the list
                // reference sees the reverted contents. Each entry gets its own values restored
                // before it is re-added, and data entries that are not ListItems are dropped.
                case SETTINGS_LIST_REVERT: {
                    List<Object> list = (List<Object>) field.get(settings);
                    list.clear();
                    for (Object item : (List<?>) data) {
                        if (item instanceof ListItem) {
                            ((ListItem) item).restore();
                            list.add(((ListItem) item).layerSettings);
                        }
                    }
                    break;
                }
                // Writes into the existing holder instead of replacing the field; if the field no
                // longer holds a ValueHolder, nothing changes.
                case REVERTIBLE_INTERFACE: {
                    Object holder = field.get(settings);
                    if (holder instanceof ValueHolder) {
                        ((ValueHolder<Object>) holder).setValue(revertValue(data, strategy));
                    }
                    break;
                }
                default:
                    // Reassigns the field. For CLONE_REVERT this assigns a fresh clone, so the
                    // memento's copy stays unshared and can be restored again.
                    field.set(settings, revertValue(data, strategy));
            }
        }

        /**
         * @return true if any captured value differs from the one of the other memento
         */
        public boolean differsFrom(SettingsMemento other) {
            // A null other always counts as different. deepEquals compares element by element and
            // uses ListItem.equals for list entries.
            return other == null || !Arrays.deepEquals(propertyValues, other.propertyValues)
                    || !Arrays.deepEquals(fieldValues, other.fieldValues);
        }

        /**
         * The memento holds only objects of the Java heap, so nothing is handed back here.
         */
        public void release(StateHandler stateHandler) {
        }

        /**
         * @return what a memento keeps of the value for the strategy
         */
        @SuppressWarnings("unchecked")
        public static Object dumpValue(Object value, RevertStrategy strategy) {
            switch (strategy) {
                case NONE:
                    return DumpValue.NoValue.INSTANCE;
                case CLONE_REVERT:
                    // Captures a copy so that later edits to the live object do not change the
                    // captured value.
                    return cloneValue(value);
                case REVERTIBLE_INTERFACE:
                    // Captures the held value, not the holder; a field that is not a ValueHolder
                    // is captured as null.
                    return value instanceof ValueHolder ? ((ValueHolder<Object>) value).getValue() : null;
                case SETTINGS_LIST_REVERT: {
                    // Captures both which entries the list holds and each entry's own values. A
                    // null list becomes an empty one, which on restore clears the live list.
                    ArrayList<ListItem> items = new ArrayList<>();
                    if (value != null) {
                        for (Object item : (List<?>) value) {
                            items.add(new ListItem((Settings<?>) item));
                        }
                    }
                    return items;
                }
                default:
                    // PRIMITIVE and any other strategy keep the reference itself.
                    return value;
            }
        }

        /**
         * @return the value to put back for the captured data
         */
        public static Object revertValue(Object data, RevertStrategy strategy) {
            // Cloning again on revert keeps the captured copy private to the memento.
            return strategy == RevertStrategy.CLONE_REVERT ? cloneValue(data) : data;
        }

        private static Object cloneValue(Object value) {
            // Only a Cloneable value with a public clone() is copied. Otherwise, or if the
            // reflective call fails, the same object is returned, and the memento then shares it
            // with the live field.
            if (value instanceof Cloneable) {
                try {
                    Method clone = value.getClass().getMethod("clone");
                    return clone.invoke(value);
                } catch (ReflectiveOperationException ignored) {
                    // no public clone(): the value is kept as it is
                }
            }
            return value;
        }

        /**
         * One entry of a list of settings together with the memento of its values.
         */
        public static class ListItem implements Parcelable {
            public final Settings<?> layerSettings;
            public final SettingsMemento memento;

            /**
             * The entry's values are captured at this moment, when dumpValue builds the list
             * snapshot.
             */
            public ListItem(Settings<?> layerSettings) {
                this.layerSettings = layerSettings;
                this.memento = layerSettings.createMemento();
            }

            protected ListItem(Parcel in) {
                // Reads in the order writeToParcel writes: the settings first, then their memento.
                layerSettings = in.readParcelable(ListItem.class.getClassLoader());
                memento = new SettingsMemento(in);
            }

            /**
             * Puts the captured values back into the entry.
             */
            public void restore() {
                layerSettings.restoreMemento(memento);
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof ListItem)) {
                    return false;
                }
                ListItem other = (ListItem) o;
                // Equal only for the very same settings instance with the same captured values.
                return layerSettings == other.layerSettings && !memento.differsFrom(other.memento);
            }

            @Override
            public int hashCode() {
                // Uses identity, which stays consistent with equals because equal items always
                // share one settings instance.
                return System.identityHashCode(layerSettings);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(layerSettings, flags);
                memento.writeToParcel(dest, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
                @Override
                public ListItem createFromParcel(Parcel in) {
                    return new ListItem(in);
                }

                @Override
                public ListItem[] newArray(int size) {
                    return new ListItem[size];
                }
            };
        }
    }
}
