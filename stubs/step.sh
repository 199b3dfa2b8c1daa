#!/bin/sh
# Example test step: sh stubs/step.sh RESULT CONTINUE(yes|no) DETAILS...
# writes the response.xml that TestRunner reads after each step
result=$1
continue=$2
shift 2
cat > response.xml <<END
<execution result='$result' user='$(id -un)' date='$(date +%Y/%m/%d)' continue='$continue'>
	<details>$*</details>
	<global>$result</global>
</execution>
END
