/*
 * Supplies a ComponentFactory whose create method returns a new DefaultComponent on each call.
 */
package app.factory;

import app.base.ComponentFactory;
import app.component.DefaultComponent;
import app.contract.Component;

public class SessionFactory extends ComponentFactory {

    @Override
    public Component create() {
        return new DefaultComponent();
    }
}
