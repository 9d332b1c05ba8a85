package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wraps tetromino shapes and their corresponding icons.
 */
public final class Tetromino {

    /**
     * Shapes for tetromino I; the second shape is a 90-degree clockwise
     * rotation of the first.
     */
    public static final byte[][][] I_SHAPES = {
        { { 1, 1, 1, 1 } },
        { { 1 },
          { 1 },
          { 1 },
          { 1 } }
    };

    /**
     * Shapes for tetromino J.  The first shape is standard orientation,
     * the second shape is a 90-degree clockwise rotation of the first,
     * the third is a 180-degree clockwise rotation of the first, and
     * the fourth is a 270-degree clockwise rotation of the first.
     */
    public static final byte[][][] J_SHAPES = {
        { { 1, 0, 0 },
          { 1, 1, 1 } },
        { { 1, 1 },
          { 1, 0 },
          { 1, 0 } },
        { { 1, 1, 1 },
          { 0, 0, 1 } },
        { { 0, 1 },
          { 0, 1 },
          { 1, 1 } }
    };

    /**
     * Shapes for tetromino L.  The first shape is standard orientation,
     * the second shape is a 90-degree clockwise rotation of the first,
     * the third is a 180-degree clockwise rotation of the first, and
     * the fourth is a 270-degree clockwise rotation of the first.
     */
    public static final byte[][][] L_SHAPES = {
        { { 0, 0, 1 },
          { 1, 1, 1 } },
        { { 1, 0 },
          { 1, 0 },
          { 1, 1 } },
        { { 1, 1, 1 },
          { 1, 0, 0 } },
        { { 1, 1 },
          { 0, 1 },
          { 0, 1 } },
    };

    /**
     * The shape for tetromino O.
     */
    public static final byte[][][] O_SHAPES = {
        { { 1, 1 },
          { 1, 1 } }
    };

    /**
     * Shapes for tetromino S; the second shape is a 90-degree clockwise
     * rotation of the first.
     */
    public static final byte[][][] S_SHAPES = {
        { { 0, 1, 1 },
          { 1, 1, 0 } },
        { { 1, 0 },
          { 1, 1 },
          { 0, 1 } }
    };

    /**
     * Shapes for tetromino T.  The first shape is standard orientation,
     * the second shape is a 90-degree clockwise rotation of the first,
     * the third is a 180-degree clockwise rotation of the first, and
     * the fourth is a 270-degree clockwise rotation of the first.
     */
    public static final byte[][][] T_SHAPES = {
        { { 0, 1, 0 },
          { 1, 1, 1 } },
        { { 1, 0 },
          { 1, 1 },
          { 1, 0 } },
        { { 1, 1, 1 },
          { 0, 1, 0 } },
        { { 0, 1 },
          { 1, 1 },
          { 0, 1 } },
    };

    /**
     * Shapes for tetromino Z; the second shape is a 90-degree clockwise
     * rotation of the first.
     */
    public static final byte[][][] Z_SHAPES = {
        { { 1, 1, 0 },
          { 0, 1, 1 } },
        { { 0, 1 },
          { 1, 1 },
          { 1, 0 } }
    };


    /**
     * The size in pixels of the icons for the tetrominos, as last passed
     * to the loadIcons() method.
     */
    public static int      iconSize;

    /**
     * The icons for tetrominos.  These are swapped out when the loadIcons()
     * method is invoked.
     */
    private static Image I_ICON, J_ICON, L_ICON, O_ICON, S_ICON, T_ICON, Z_ICON;

    /** The I tetromino, which may exist in two orientations. */
    public static Tetromino     I_PIECE;
    /** The J tetromino, which may exist in four orientations. */
    public static Tetromino     J_PIECE;
    /** The L tetromino, which may exist in four orientations. */
    public static Tetromino     L_PIECE;
    /** The O tetromino, which has a single orientation. */
    public static Tetromino     O_PIECE;
    /** The S tetromino, which may exist in two orientations. */
    public static Tetromino     S_PIECE;
    /** The T tetromino, which may exist in four orientations. */
    public static Tetromino     T_PIECE;
    /** The Z tetromino, which may exist in two orientations. */
    public static Tetromino     Z_PIECE;
    /** All tetrominos. */
    public static Tetromino[] ALL_PIECES = new Tetromino[7];

    /**
     * Loads all icons with the specified pixel size, and initializes all the
     * tetromino instances.
     */
    public static void loadIcons(int pixels) {
        // Any failure is only printed; pieces are created only after all seven icons load, so a
        // missing icon leaves the pieces from an earlier call, or null, in place.
        try {
            // Set before loading, so it holds the requested size even if loading fails.
            iconSize = pixels;
            // The file name ends in the pixel size, so 16 loads I16.png.
            I_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/I" + pixels + ".png");
            J_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/J" + pixels + ".png");
            L_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/L" + pixels + ".png");
            O_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/O" + pixels + ".png");
            S_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/S" + pixels + ".png");
            T_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/T" + pixels + ".png");
            Z_ICON = Image.createImage("/net/fenrivel/game/tetris/icons/Z" + pixels + ".png");

            // New instances on every call, so rotation returns to 0; references taken earlier keep
            // the old icons and rotation.
            I_PIECE = new Tetromino(I_SHAPES, I_ICON);
            J_PIECE = new Tetromino(J_SHAPES, J_ICON);
            L_PIECE = new Tetromino(L_SHAPES, L_ICON);
            O_PIECE = new Tetromino(O_SHAPES, O_ICON);
            S_PIECE = new Tetromino(S_SHAPES, S_ICON);
            T_PIECE = new Tetromino(T_SHAPES, T_ICON);
            Z_PIECE = new Tetromino(Z_SHAPES, Z_ICON);

            // Fixed order I, J, L, O, S, T, Z; code indexing ALL_PIECES depends on it.
            ALL_PIECES[0] = I_PIECE;
            ALL_PIECES[1] = J_PIECE;
            ALL_PIECES[2] = L_PIECE;
            ALL_PIECES[3] = O_PIECE;
            ALL_PIECES[4] = S_PIECE;
            ALL_PIECES[5] = T_PIECE;
            ALL_PIECES[6] = Z_PIECE;

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /** The possible rotations and shapes of this tetromino. */
    public byte[][][]    rotations;

    /** The icon for this tetromino and all its rotations. */
    public Image         image;

    /** Current rotation for this tetromino. */
    public int           rotation;


    /**
     * Private constructor.  This is only invoked internally to initialize
     * this class's tetromino instances.
     */
    private Tetromino(byte[][][] shape, Image image) {
        super();
        // The shape table is not copied; every instance built from the same static array shares
        // it.
        this.rotations = shape;
        this.image = image;
        this.rotation = 0;
    }


    /**
     * Returns details about this tetromino's current shape.
     *
     * @return  the shape as rows of grid blocks, where 1 marks a filled
     *          block
     */
    public final byte[][] getShape() {
        return rotations[rotation];
    }

    /**
     * Returns the shape this tetromino would have after the next rotation.
     */
    public final byte[][] getNextShape() {
        // Wraps to the first shape; J at rotation 3 gives (3 + 1) % 4 = 0, and O, with one shape,
        // always returns that shape.
        return rotations[(rotation + 1) % rotations.length];
    }


    /**
     * Rotates this tetromino clockwise.  Rotations are applied from first
     * to last in the list of shapes provided to the constructor.
     */
    public final void rotate() {
        // Rotation is stored in the piece itself, and each piece is a single shared instance, so
        // the rotation carries over between uses until loadIcons() runs again.
        rotation = (rotation + 1) % rotations.length;
    }


    /**
     * Returns this tetromino's current width in grid blocks.
     */
    public final int getWidth() {
        // Width comes from the first row; every row within a shape has the same length.
        return rotations[rotation][0].length;
    }

    /**
     * Returns this tetromino's current height in grid blocks.
     */
    public final int getHeight() {
        return rotations[rotation].length;
    }

}
