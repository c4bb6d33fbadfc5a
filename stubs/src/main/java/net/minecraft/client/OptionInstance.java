// Stand-in for Minecraft's OptionInstance: one setting's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() { return value; }
}
