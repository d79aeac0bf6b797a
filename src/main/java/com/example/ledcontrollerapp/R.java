package com.example.ledcontrollerapp;

public final class R {
    private R() {}
    
    public static final class drawable {
        private drawable() {}
        public static int ic_connection_on = 2131165324;
        public static int ic_launcher_background = 2131165326;
        public static int ic_launcher_foreground = 2131165327;
        public static int ic_wifi_notconnected = 2131165336;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }
    
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
    }
    
    public static final class id {
        private id() {}
        public static int brightnessSlider = 2131230822;
        public static int colorPickerView = 2131230847;
        public static int connectionStatusIcon = 2131230851;
        public static int inputB = 2131230951;
        public static int inputG = 2131230952;
        public static int inputR = 2131230953;
        public static int sendButton = 2131231120;
        public static int speedSlider = 2131231139;
    }
    
    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }
    
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
    
    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int white = 2131034854;
    }
    
    public static final class style {
        private style() {}
        public static int Base_Theme_LEDControllerApp = 2131755097;
        public static int Theme_LEDControllerApp = 2131755560;
    }
}
