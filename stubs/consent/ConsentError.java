// Stand-in for the consent SDK's error type; the stand-in update never fails.
package consent;

public class ConsentError {
}
