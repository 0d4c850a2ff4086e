/*
 * Lets a settings holder write into and restore from one shared Properties object.
 */
package draberex;

import java.util.Properties;

/**
 * Settings that a panel or dialog writes to and reads from the program's properties.
 */
public interface AppProperties {

    public void setProperties(Properties properties);

    public Properties getProperties(Properties properties);
}
