package jatx.cryptonote.android;

public final class R {
    private R() {}

    public static final class mipmap {
        public static final int ic_launcher=0x7f0d0000;
        public static final int ic_launcher_round=0x7f0d0001;

        private mipmap() {}
    }
    
    public static final class drawable {
        public static final int ic_edit=0x7f070069;
        public static final int ic_exit=0x7f07006a;
        public static final int ic_launcher=0x7f07006e;
        public static final int ic_launcher_background=0x7f07006f;
        public static final int ic_launcher_foreground=0x7f070070;
        public static final int ic_save=0x7f07007a;

        private drawable() {}
    }
    
    public static final class color {
        public static final int trans=0x7f050250;
        public static final int black=0x7f050021;
        public static final int white=0x7f050251;

        private color() {}
    }

    public static final class dimen {
        public static final int action_bar_button_size=0x7f060051;
        public static final int empty_size=0x7f060096;
        public static final int note_text=0x7f06022a;
        public static final int password_dialog_min_width=0x7f06023a;
        public static final int action_bar_label_text=0x7f060052;
        public static final int activity_horizontal_margin=0x7f060054;
        public static final int activity_vertical_margin=0x7f060055;

        private dimen() {}
    }

    public static final class string {
        public static final int action_settings=0x7f0f001b;
        public static final int label_note_name=0x7f0f003c;
        public static final int app_name=0x7f0f001d;
        public static final int label_check_hash=0x7f0f003b;
        public static final int button_not_save=0x7f0f0025;
        public static final int button_create_note=0x7f0f0023;
        public static final int button_cancel=0x7f0f0021;
        public static final int label_password=0x7f0f003d;
        public static final int button_exit=0x7f0f0024;
        public static final int toast_no_sdcard_access=0x7f0f00a5;
        public static final int title_save_dialog=0x7f0f00a3;
        public static final int toast_file_already_exists=0x7f0f00a4;
        public static final int title_create_open_dialog=0x7f0f00a1;
        public static final int title_password_dialog=0x7f0f00a2;
        public static final int button_save=0x7f0f0028;
        public static final int button_open=0x7f0f0026;
        public static final int button_open_note=0x7f0f0027;
        public static final int button_create=0x7f0f0022;
        public static final int label_password_confirm=0x7f0f003e;

        private string() {}
    }

    public static final class id {
        public static final int note_editor=0x7f080127;
        public static final int button_create_note=0x7f080062;
        public static final int button_save=0x7f080067;
        public static final int edit_note_name=0x7f0800a5;
        public static final int button_exit=0x7f080064;
        public static final int edit_password=0x7f0800a6;
        public static final int button_enter=0x7f080063;
        public static final int edit_password_confirm=0x7f0800a7;
        public static final int action_bar_button_editor_open=0x7f080032;
        public static final int layout_password=0x7f0800dc;
        public static final int check_password_hash=0x7f08006e;
        public static final int button_open_note=0x7f080066;
        public static final int action_bar_button_editor_save=0x7f080033;
        public static final int layout_password_confirm=0x7f0800dd;
        public static final int button_create=0x7f080061;
        public static final int note_viewer=0x7f080128;
        public static final int action_bar_button_exit=0x7f080034;
        public static final int button_not_save=0x7f080065;
        public static final int button_cancel=0x7f080060;

        private id() {}
    }

    public static final class layout {
        public static final int action_bar_main=0x7f0b001c;
        public static final int activity_main=0x7f0b001d;
        public static final int dialog_create_open_note=0x7f0b002f;
        public static final int dialog_create=0x7f0b002e;
        public static final int dialog_password=0x7f0b0030;
        public static final int dialog_save=0x7f0b0031;

        private layout() {}
    }
}
