# Launcher body: the header above sets INI_FILE (launch.cfg) and APPLICATION (this launcher's
# section). Reads [GLOBAL] JVM_HOME and JVM_ARGS, then the section's MAINCLASS, CLASSPATH,
# JVM_ARGS and APP_ARGS, and starts the main class with the configured Java.
cfg_value() {
    awk -v section="$1" -v key="$2" '
        /^\[/ { inside = ($0 == section); next }
        inside && index($0, key "=") == 1 {
            value = substr($0, length(key) + 2)
            gsub(/^"|"$/, "", value)
            print value
            exit
        }' "$INI_FILE"
}
JVM_HOME=$(cfg_value "[GLOBAL]" JVM_HOME)
GLOBAL_JVM_ARGS=$(cfg_value "[GLOBAL]" JVM_ARGS)
MAINCLASS=$(cfg_value "$APPLICATION" MAINCLASS)
CLASSPATH=$(cfg_value "$APPLICATION" CLASSPATH)
JVM_ARGS=$(cfg_value "$APPLICATION" JVM_ARGS)
APP_ARGS=$(cfg_value "$APPLICATION" APP_ARGS)
JAVA=java
if [ -n "$JVM_HOME" ]; then
    JAVA="$JVM_HOME/bin/java"
fi
exec "$JAVA" $GLOBAL_JVM_ARGS $JVM_ARGS -cp "$CLASSPATH" "$MAINCLASS" $APP_ARGS "$@"
