package snitch.monitor.language;

/**
 * An operation on labels; T is the type its evaluation gives, a label or a boolean.
 */
public interface Expression<T> {

    Object eval(EvaluationEnvironment environment);
}
