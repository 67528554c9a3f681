// Stand-in for the sectioned RecyclerView adapter library (not served), written from its callers: the
// layouts of one section, its header's and its items'.
package defpackage;

public class ViewHolderLayoutBuilder {

    final int headerLayout;
    final int itemLayout;

    ViewHolderLayoutBuilder(Builder builder) {
        headerLayout = builder.headerLayout;
        itemLayout = builder.itemLayout;
    }

    public static class Builder {

        private final int headerLayout;
        private int itemLayout;

        public Builder(int headerLayout) {
            this.headerLayout = headerLayout;
        }

        public Builder setItemLayout(int itemLayout) {
            this.itemLayout = itemLayout;
            return this;
        }

        public ViewHolderLayoutBuilder build() {
            return new ViewHolderLayoutBuilder(this);
        }
    }
}
