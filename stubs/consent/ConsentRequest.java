// Stand-in for the consent SDK's request parameters.
package consent;

public class ConsentRequest {
    final boolean flag;

    ConsentRequest(boolean flag) {
        this.flag = flag;
    }

    public static class Builder {
        boolean flag;

        public Builder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest(flag);
        }
    }
}
