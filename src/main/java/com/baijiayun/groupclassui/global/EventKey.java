package com.baijiayun.groupclassui.global;

/**
 * Keys of the classroom's event subjects; the comment names the value each key carries.
 */
public enum EventKey {
    HideVideoMenu, // IUserModel of a removed seat
    RepositionVideoMenu, // any value, after the seats' layout
    BitmapShapeList, // List<Shape> of board images
    BitmapShapeSelected, // selected Shape
    EditTextShape, // String, a double-tapped text
    ClearToolbarWindow, // Boolean, clear the toolbar text
    /**
     * The value doubles as the file picker's request code. onActivityResult maps 0 and 1 back to
     * the upload path keys.
     */
    OpenSystemFile, // Integer, 0 static / 1 animated
    CoursewareManageEnable, // Boolean, open / close
    /**
     * The joined ids go as one string to BlackImageWindow.eraseBitmapShape.
     */
    CouresewareBitmapShapeConfirm, // String, comma-joined shape ids
    CoursewareDocumentDeleteConfirm, // List<String> of doc ids
    CoursewareH5DocumentDeleteConfirm, // List<String> of H5 ids
    UploadStaticPPTPath, // String, picked file path
    UploadAnimPPTPath, // String, picked file path
    GraphBitmapEnable // LPUploadDocModel of a picture
}
