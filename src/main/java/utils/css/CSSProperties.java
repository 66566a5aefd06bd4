/*
 * Holds CSS property names as String constants; each value is the exact hyphenated CSS name and
 * each field is that name with underscores, grouped by comments into CSS areas. Fields in an
 * interface are implicitly public static final, so code reads them through CSSProperties or, in an
 * implementing class, unqualified. A few values are at-rule names with a leading @ rather than
 * properties: "@font-face", "@keyframes" and "@media".
 */
package utils.css;

/**
 * Declares no methods. Its values are compile-time constants that Java inlines into the classes
 * using them, so changing a value needs those classes recompiled.
 */
public interface CSSProperties {
    //@PROPERTIES
    //@ Background
    String background = "background";
    /**
     * background is the shorthand; these longhands are the separate parts it can set.
     */
    String background_attachment = "background-attachment";
    String background_color = "background-color";
    String background_image = "background-image";
    String background_position = "background-position";
    String background_repeat = "background-repeat";

    //@ Background, New Properties in CSS3:
    String background_clip = "background-clip";
    String background_origin = "background-origin";
    String background_size = "background-size";

    //@ Border
    String border = "border";
    /**
     * Per-side border shorthands; the longhands after them split each side into color, style and
     * width.
     */
    String border_bottom = "border-bottom";
    String border_left = "border-left";
    String border_right = "border-right";
    String border_top = "border-top";

    String border_bottom_color = "border-bottom-color";
    String border_left_color = "border-left-color";
    String border_left_style = "border-left-style";
    String border_left_width = "border-left-width";
    String border_right_color = "border-right-color";
    String border_right_style = "border-right-style";
    String border_right_width = "border-right-width";
    String border_top_color = "border-top-color";

    /**
     * The rest of the per-side longhands, then the all-sides forms border-color, border-style and
     * border-width.
     */
    String border_bottom_style = "border-bottom-style";
    String border_bottom_width = "border-bottom-width";
    String border_top_style = "border-top-style";
    String border_top_width = "border-top-width";
    String border_color = "border-color";
    String border_style = "border-style";
    String border_width = "border-width";

    //@ Border, New Properties in CSS3:
    String border_image = "border-image";
    /**
     * Radius names cover the whole box and then each corner; the border-image longhands follow.
     */
    String border_radius = "border-radius";
    String border_bottom_left_radius = "border-bottom-left-radius";
    String border_bottom_right_radius = "border-bottom-right-radius";
    String border_top_left_radius = "border-top-left-radius";
    String border_top_right_radius = "border-top-right-radius";
    String border_image_outset = "border-image-outset";
    String border_image_repeat = "border-image-repeat";
    String border_image_slice = "border-image-slice";
    String border_image_source = "border-image-source";
    String border_image_width = "border-image-width";

    //@ Box
// New Properties in CSS3:
    String box_shadow = "box-shadow";
    String box_sizing = "box-sizing";

    //@ Content for Paged Media, New Properties in CSS3:
    String content = "content";
    /**
     * Generated-content names; content and quotes are single words, so the field name and value
     * match exactly.
     */
    String counter_increment = "counter-increment";
    String counter_reset = "counter-reset";
    String quotes = "quotes";

    //@ Dimension
    String height = "height";
    /**
     * Dimension names, with the min and max limits listed before plain width.
     */
    String max_height = "max-height";
    String max_width = "max-width";
    String min_height = "min-height";
    String min_width = "min-width";
    String width = "width";

    //@ Font
    String font = "font";
    /**
     * font is the shorthand; its longhands follow in alphabetical order.
     */
    String font_family = "font-family";
    String font_size = "font-size";
    String font_stretch = "font-stretch";
    String font_style = "font-style";
    String font_variant = "font-variant";
    String font_weight = "font-weight";

    //@ Font, New Properties in CSS3:
    String font_size_adjust = "font-size-adjust";

    //@ List, CSS2 Properties:
    String list_style = "list-style";
    String list_style_image = "list-style-image";
    String list_style_position = "list-style-position";
    String list_style_type = "list-style-type";

    //@ Margin
    String margin = "margin";
    String margin_bottom = "margin-bottom";
    String margin_left = "margin-left";
    String margin_right = "margin-right";
    String margin_top = "margin-top";

    //@ Multi-column Layout, New Properties in CSS3:
    String column_count = "column-count";
    /**
     * Multi-column names; columns is the shorthand for column-count and column-width.
     */
    String column_fill = "column-fill";
    String column_gap = "column-gap";
    String column_rule = "column-rule";
    String column_rule_color = "column-rule-color";
    String column_rule_style = "column-rule-style";
    String column_rule_width = "column-rule-width";
    String column_span = "column-span";
    String column_width = "column-width";
    String columns = "columns";

    //@ Padding
    String padding = "padding";
    String padding_bottom = "padding-bottom";
    String padding_left = "padding-left";
    String padding_right = "padding-right";
    String padding_top = "padding-top";

    //@ Paged Media, New Properties in CSS3:
    String page_break_after = "page-break-after";
    String page_break_before = "page-break-before";
    String page_break_inside = "page-break-inside";

    //@ Positioning, CSS2 Properties:
    String bottom = "bottom";
    /**
     * Positioning and layout names mix single words, where field and value match, with hyphenated
     * ones.
     */
    String clear = "clear";
    String clip = "clip";
    String cursor = "cursor";
    String display = "display";
    /**
     * Named float_ because float is a Java keyword and cannot be a field name; the value stays
     * "float".
     */
    String float_ = "float";
    String left = "left";
    String opacity = "opacity";
    String overflow = "overflow";
    /**
     * overflow-x and overflow-y set each axis separately, while overflow sets both.
     */
    String overflow_x = "overflow-x";
    String overflow_y = "overflow-y";
    String position = "position";
    String right = "right";
    String top = "top";
    String visibility = "visibility";
    String z_index = "z-index";

    //@ Table
    String border_collapse = "border-collapse";
    /**
     * Table-only names; border-collapse and border-spacing sit here rather than in the border
     * group.
     */
    String border_spacing = "border-spacing";
    String caption_side = "caption-side";
    String empty_cells = "empty-cells";

    //@ Table, New Properties in CSS3:
    String table_layout = "table-layout";

    //@ Text
    String color = "color";
    /**
     * Text names; direction and unicode-bidi govern writing direction, the rest spacing, alignment
     * and decoration.
     */
    String direction = "direction";
    String letter_spacing = "letter-spacing";
    String line_height = "line-height";
    String text_align = "text-align";
    String text_decoration = "text-decoration";
    String text_indent = "text-indent";
    String text_transform = "text-transform";
    String unicode_bidi = "unicode-bidi";
    String vertical_align = "vertical-align";
    String white_space = "white-space";
    String word_spacing = "word-spacing";

    //@ Text, New Properties in CSS3:
    String hanging_punctuation = "hanging-punctuation";
    String text_align_last = "text-align-last";
    String text_justify = "text-justify";
    String text_overflow = "text-overflow";
    String text_shadow = "text-shadow";
    String word_break = "word-break";
    String word_wrap = "word-wrap";

    //@ Transform, New Properties in CSS3:
    String transform = "transform";
    String transform_origin = "transform-origin";
    String transform_style = "transform-style";

    //@ Transition, New Properties in CSS3:
    String transition = "transition";
    /**
     * transition is the shorthand for the delay, duration, property and timing-function longhands
     * that follow.
     */
    String transition_delay = "transition-delay";
    String transition_duration = "transition-duration";
    String transition_property = "transition-property";
    String transition_timing_function = "transition-timing-function";

    //@ @-Properties
    //@ Animation, New Properties in CSS3:
    String animation = "animation";
    /**
     * animation is the shorthand for the eight longhands that follow, from delay to
     * timing-function.
     */
    String animation_delay = "animation-delay";
    String animation_direction = "animation-direction";
    String animation_duration = "animation-duration";
    String animation_fill_mode = "animation-fill-mode";
    String animation_iteration_count = "animation-iteration-count";
    String animation_name = "animation-name";
    String animation_play_state = "animation-play-state";
    String animation_timing_function = "animation-timing-function";

    //@ Content, CSS2 Properties:
    String font_face = "@font-face";

    //@ Dimension(CSS3)
    String resize = "resize";

    //@ Transform(CSS3)
    String backface_visibility = "backface-visibility";
    String perspective = "perspective";
    String perspective_origin = "perspective-origin";

    //@ Text(CSS3)
    String tab_size = "tab-size";
    /**
     * These longhands split color, line and style out of text-decoration.
     */
    String text_decoration_color = "text-decoration-color";
    String text_decoration_line = "text-decoration-line";
    String text_decoration_style = "text-decoration-style";

    /**
     * Keyboard navigation names, one per direction plus nav-index.
     */
    String nav_down = "nav-down";
    String nav_index = "nav-index";
    String nav_left = "nav-left";
    String nav_right = "nav-right";
    String nav_up = "nav-up";

    //@ Flexible Box Layout(CSS3)
    String align_content = "align-content";
    /**
     * Flexbox names for container and item alignment, ordering and sizing; icon is also listed in
     * this group.
     */
    String align_items = "align-items";
    String align_self = "align-self";
    String flex = "flex";
    String flex_basis = "flex-basis";
    String flex_direction = "flex-direction";
    String flex_flow = "flex-flow";
    String flex_grow = "flex-grow";
    String flex_shrink = "flex-shrink";
    String flex_wrap = "flex-wrap";
    String justify_content = "justify-content";
    String order = "order";
    String icon = "icon";

    //@ Ui-prefix
    String outline = "outline";
    /**
     * outline is the shorthand for color, style and width; outline-offset is listed with them but
     * is not one of its parts.
     */
    String outline_color = "outline-color";
    String outline_style = "outline-style";
    String outline_width = "outline-width";
    String outline_offset = "outline-offset";

    //@keyframes
    String keyframes = "@keyframes";
    //@media
    String media = "@media";
}
