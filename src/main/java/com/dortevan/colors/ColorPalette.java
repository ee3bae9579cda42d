package com.dortevan.colors;

final public class ColorPalette {
	private static String[][] defaultColors = new String[][]{
		{"black", 		"#000000"}, // Black
		{"darkGray", 	"#444444"}, // DarkGray
		{"lightGray", 	"#CCCCCC"}, // LightGrey
		{"white", 		"#FFFFFF"}, // White
		{"gray", 		"#888888"}, // Gray
		{"red", 		"#FF0000"}, // Red
		{"green", 		"#00FF00"}, // Green
		{"blue", 		"#0000FF"}, // Blue
		{"cyan", 		"#00FFFF"}, // Cyan
		{"yellow", 		"#FFFF00"}, // Yellow
		{"magenta", 	"#FF00FF"}, // Magenta
		{"orange", 		"#FFA500"}, // Orange
		{"purple", 		"#800080"}, // Purple
		{"brown", 		"#964B00"}  // Brown
	};
	
	final public static String[][] palette = new String[][]{
		{"black", 		"#000000"}, // Black
		{"darkGray", 	"#444444"}, // DarkGray
		{"lightGray", 	"#CCCCCC"}, // LightGrey
		{"white", 		"#FFFFFF"}, // White
		{"gray", 		"#888888"}, // Gray
		{"red", 		"#FF0000"}, // Red
		{"green", 		"#00FF00"}, // Green
		{"blue", 		"#0000FF"}, // Blue
		{"cyan", 		"#00FFFF"}, // Cyan
		{"yellow", 		"#FFFF00"}, // Yellow
		{"magenta", 	"#FF00FF"}, // Magenta
		{"orange", 		"#FFA500"}, // Orange
		{"purple", 		"#800080"}, // Purple
		{"brown", 		"#964B00"}, // Brown
		{"BackPic1",	"bg01"},
		{"BackPic2",	"bg02"},
		{"BackPic3",	"bg03"},
		{"BackPic4",	"bg04"}
	};
}
