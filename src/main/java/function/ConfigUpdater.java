package function;

/**
 * Changes the fields of a config builder; JalvaNiaIdController.updateConfig rebuilds the config
 * afterwards.
 */
@FunctionalInterface
public interface ConfigUpdater<T> {
    void accept(T builder);
}
