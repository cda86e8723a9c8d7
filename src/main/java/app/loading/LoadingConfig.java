/*
 * Holds the inputs for showing a loading indicator (context, message text, indicator type and
 * implementation type), assembled through the nested Builder and read by
 * LoadingViewHolder.showFromConfig.
 */
package app.loading;

import android.content.Context;

import com.valdanor.tormero.ui_controller.loading.ImplType;
import com.valdanor.tormero.ui_controller.loading.LoadingType;

public class LoadingConfig {

    public Context context;

    public String text;

    public LoadingType type;

    public ImplType implType;


    public static final class Builder {

        public Context context;

        public String text;

        /**
         * These defaults apply when the matching setter is not called, giving a transparent
         * indicator shown as a dialog fragment.
         */
        public LoadingType type = LoadingType.TRANSPARENT;

        public ImplType implType = ImplType.DIALOG_FRAGMENT;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder type(LoadingType type) {
            this.type = type;
            return this;
        }

        public Builder implType(ImplType implType) {
            this.implType = implType;
            return this;
        }

        /**
         * Builder has no setter for text, so text is set only by assigning the public field before
         * build; otherwise it stays null.
         */
        public LoadingConfig build() {

            return new LoadingConfig(this);
        }

    }

    private LoadingConfig(Builder builder) {
        this.context = builder.context;
        this.text = builder.text;
        this.type = builder.type;
        this.implType = builder.implType;
    }
}
