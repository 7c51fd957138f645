package snitch.labels;

/**
 * The type of every security label. Callers may implement it for labels of their own.
 */
public interface RuntimeLabel {
}
