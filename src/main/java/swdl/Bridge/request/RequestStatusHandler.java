/*
 * Contract for status handlers, with a shared log prefix and the ", Site: " separator used when
 * building zone and site messages.
 */
package swdl.Bridge.request;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public interface RequestStatusHandler<T> {

    String LOG_PREFIX = "RequestStatusHandler";
    String COMMA_SITE = ", Site: ";

    T handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter);

}
