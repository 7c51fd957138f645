package snitch.labels;

/**
 * Stands for another label that can be replaced later, so holders of the proxy see the change.
 */
public class ProxyLabel implements RuntimeLabel {

    private RuntimeLabel proxiedLabel;

    public ProxyLabel(RuntimeLabel proxiedLabel) {
        this.proxiedLabel = proxiedLabel;
    }

    public RuntimeLabel getProxiedLabel() {
        return proxiedLabel;
    }

    public void setProxiedLabel(RuntimeLabel proxiedLabel) {
        this.proxiedLabel = proxiedLabel;
    }
}
