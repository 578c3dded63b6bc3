/*
 * Package-private checked exception that only carries a message up to Exception.
 */
package app.user;

final class ConfigException extends Exception {
   public ConfigException(String message) {
      super(message);
   }
}
