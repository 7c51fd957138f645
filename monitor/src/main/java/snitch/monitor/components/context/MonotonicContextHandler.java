/*
 * Keeps a stack of context labels. Each new context pushed is the least upper bound of the
 * requested label and the current top, so a nested context is never below the one enclosing it.
 */
package snitch.monitor.components.context;

import java.util.Stack;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

/**
 * An implementation of {@link ContextHandler} that guarantees a monotonic increase of the context.
 */
public class MonotonicContextHandler implements ContextHandler {
    private final Stack<RuntimeLabel> contexts;
    private final LabelLogicUnit llu;

    public MonotonicContextHandler(LabelLogicUnit llu, RuntimeLabel initialContext) {
        this.llu = llu;
        this.contexts = new Stack<>();
        // The initial context sits at the bottom; popping it too empties the stack, and a later
        // peek throws EmptyStackException.
        this.contexts.push(initialContext);
    }

    public RuntimeLabel startNewContext(RuntimeLabel label) {
        var newCtx = llu.computeLeastUpperBound(label, getCurrentContext());
        contexts.push(newCtx);
        return newCtx;
    }

    public RuntimeLabel getCurrentContext() {
        return contexts.peek();
    }

    public RuntimeLabel terminateCurrentContext() {
        return contexts.pop();
    }
}
